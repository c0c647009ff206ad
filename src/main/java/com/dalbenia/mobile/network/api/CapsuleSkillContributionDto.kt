package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/**
 * One row of the per-capsule skill contribution table.
 */
@Serializable
data class CapsuleSkillContributionDto(
    val skillId: String,
    val skillName: String = "",
    val skillSlug: String = "",
    /** Contribution of the capsule to this skill. */
    val contribution: Double = 0.0,
    /** Bloom level attached to this contribution. */
    val bloomLevel: String = ""
)
