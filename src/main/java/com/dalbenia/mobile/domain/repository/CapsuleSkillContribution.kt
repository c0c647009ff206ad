package com.dalbenia.mobile.domain.repository

/** One skill's weighted contribution to a capsule. */
data class CapsuleSkillContribution(
    val skillId: String,
    val skillName: String,
    val skillSlug: String,
    val contribution: Double,
    val bloomLevel: String,
)
