/*
 * Bundles profile texts, strength and growth lists and a Double confidence; equality compares all
 * eight fields.
 */
package com.dalbenia.mobile.domain.model

data class CvSummary(
    val profileType: String,
    val niche: String,
    val identity: String,
    val strengths: List<String>,
    val growthAreas: List<String>,
    val recommendedGoal: String,
    val confidence: Double,
    val greeting: String
)
