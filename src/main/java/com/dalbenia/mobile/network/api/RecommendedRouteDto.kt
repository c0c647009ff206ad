/*
 * Serializable record of one recommended route's identity, text and difficulty.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/**
 * Input without isAiPrimary still decodes and gets false, but every other field must be present.
 */
@Serializable
data class RecommendedRouteDto(
    val id: String,
    val name: String,
    val slug: String,
    val description: String,
    val difficulty: String,
    val isAiPrimary: Boolean = false
)
