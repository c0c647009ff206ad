/*
 * Immutable description of a learning route, with its difficulty, an optional targetRoleId and
 * counts of clusters, skills and capsules.
 */
package com.dalbenia.mobile.domain.model

/**
 * A route built without isAiPrimary or isActive gets isAiPrimary false and isActive true.
 */
data class LearningRoute(
    val id: String,
    val domainId: String,
    val name: String,
    val slug: String,
    val description: String,
    val difficulty: Difficulty,
    val targetRoleId: String?,
    val totalClusters: Int,
    val totalSkills: Int,
    val totalCapsules: Int,
    val isAiPrimary: Boolean = false,
    val isActive: Boolean = true
)
