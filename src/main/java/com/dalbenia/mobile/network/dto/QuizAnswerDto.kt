/*
 * Serializable quiz answer; every field is nullable and becomes null when absent from decoded
 * JSON.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class QuizAnswerDto(
    val selectedIndex: Int? = null,
    val value: Int? = null,
    val text: String? = null,
    val isCorrect: Boolean? = null
)
