package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * A summit module's question; type is "single", "open" or "scale".
 */
@Serializable
data class QuizQuestionDto(
    val id: String,
    val text: String,
    val type: String,
    val options: List<String>? = null,
    val correctIndex: Int? = null,
    val okMsg: String? = null,
    val badMsg: String? = null,
    val skill: String? = null,
    val scaleLabels: List<String>? = null,
)
