/*
 * Serializable audio event pairing an audio payload string with its MIME type, which defaults to
 * audio/mpeg.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class TtsAudioEventDto(
    val mime: String = "audio/mpeg",
    val audio: String = "",
)
