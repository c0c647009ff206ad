/*
 * Serializable text-to-speech request in which text is required, while voice and lang fall back to
 * defaults.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class TtsRequestDto(
    val text: String,
    val voice: String = "",
    val lang: String = "es",
)
