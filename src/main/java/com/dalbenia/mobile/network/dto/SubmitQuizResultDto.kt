/*
 * Serializable quiz-submission result for one block; the three counts default to zero when absent
 * from the payload.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SubmitQuizResultDto(
    val blockId: String,
    val progress: Int = 0,
    val completedModules: Int = 0,
    val totalModules: Int = 0,
)
