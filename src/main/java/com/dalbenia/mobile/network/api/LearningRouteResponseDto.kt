/*
 * Holds one learning route decoded by kotlinx.serialization, with defaults filling absent fields.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, name or slug is missing; the other fields fall back to their defaults.
 */
@Serializable
data class LearningRouteResponseDto(
    val id: String,
    val domainId: String = "",
    val name: String,
    val slug: String,
    val description: String = "",
    val difficulty: String = "",
    val targetRoleId: String? = null,
    val totalClusters: Int = 0,
    val totalSkills: Int = 0,
    val totalCapsules: Int = 0
)
