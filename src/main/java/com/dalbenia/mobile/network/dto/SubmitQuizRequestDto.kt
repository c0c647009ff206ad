/*
 * Pairs a question id with a QuizAnswerDto response for JSON serialization.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails when either key is missing.
 */
@Serializable
data class SubmitQuizRequestDto(
    val questionId: String,
    val response: QuizAnswerDto,
)
