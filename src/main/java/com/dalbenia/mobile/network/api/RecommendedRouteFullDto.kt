package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/**
 * Lightweight DTO for recommended routes.
 * Maps from backend API response.
 */
@Serializable
data class RecommendedRouteFullDto(
    val id: String = "",
    val routeId: String = "",
    val routeName: String = "",
    val routeSlug: String = "",
    val routeDescription: String = "",
    val routeDifficulty: String = "",
    val domainId: String = "",
    val fitScore: Double = 0.0,
    val isSelected: Boolean = false,
    val isAiPrimary: Boolean = false
)
