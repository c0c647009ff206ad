package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.repository.WordMark

/** Streamed read-aloud: audio chunks go straight to the caller, word
 *  timings are mapped to domain marks first. */
internal class StreamSpeechCall(
    private val repository: AssistantRepositoryImpl,
    private val text: String,
    private val voice: String,
    private val lang: String,
    private val onAudio: suspend (ByteArray) -> Unit,
    private val onWords: suspend (List<WordMark>) -> Unit,
) {
    suspend operator fun invoke() {
        // Each batch of word timings is mapped in order and reaches onWords as one list. Voice
        // and lang are passed on unchanged.
        repository.api.ttsStream(
            text = text,
            voice = voice,
            lang = lang,
            onAudio = onAudio,
            onWords = { dtos ->
                onWords(dtos.map { WordMark(it.w, it.start, it.end) })
            },
        )
    }
}
