/*
 * Decodes one module with kotlinx.serialization; only id and title are required, and absent fields
 * take their defaults.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SummitModuleDto(
    val id: String,
    val n: String = "",
    val title: String,
    val description: String = "",
    val position: Int = 0,
    val answered: Boolean = false,
    val question: QuizQuestionDto? = null,
)
