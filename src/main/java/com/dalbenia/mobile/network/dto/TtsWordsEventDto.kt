package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/** TTS "words" event payload: list of word marks. */
@Serializable
data class TtsWordsEventDto(
    val words: List<WordMarkDto> = emptyList(),
)
