/*
 * A serializable record of one answered question, carrying its label, its type and the list of
 * chosen selections.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class SummitAnswerDto(
    val questionId: String,
    val questionLabel: String,
    val type: String,
    val selections: List<SummitSelectionDto>,
)
