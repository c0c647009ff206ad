/*
 * Kotlinx-serializable payload holding version and flow strings plus a list of answer records.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class SummitDataDto(
    val version: String,
    val flow: String,
    val answers: List<SummitAnswerDto>,
)
