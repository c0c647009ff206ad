package com.dalbenia.mobile.domain.repository

import com.dalbenia.mobile.domain.model.Capsule

/**
 * A capsule with its lock state, access level, per-skill contributions, and the ids
 * of its assessment items and resources.
 */
data class CapsuleDetail(
    val capsule: Capsule,
    val locked: Boolean,
    val accessLevel: String?,
    val skills: List<CapsuleSkillContribution>,
    val assessmentItemIds: List<String>,
    val resourceIds: List<String>,
)
