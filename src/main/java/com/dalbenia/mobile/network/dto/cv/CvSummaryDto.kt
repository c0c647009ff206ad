/*
 * Holds a CV summary that is decoded with kotlinx.serialization.
 */
package com.dalbenia.mobile.network.dto.cv

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so JSON that lacks a key decodes to an empty string, an empty list
 * or 0.0.
 */
@Serializable
data class CvSummaryDto(
    val profileType: String = "",
    val niche: String = "",
    val identity: String = "",
    val strengths: List<String> = emptyList(),
    val growthAreas: List<String> = emptyList(),
    val recommendedGoal: String = "",
    val confidence: Double = 0.0,
    val greeting: String = "",
)
