package com.dalbenia.mobile.network.dto.cv

import kotlinx.serialization.Serializable

/**
 * Một skill được infer, kèm confidence và reason.
 */
@Serializable
data class CvInferredSkillDto(
    val name: String = "",
    val slug: String? = null,
    val confidence: Double = 0.0,
    val reason: String = "",
)
