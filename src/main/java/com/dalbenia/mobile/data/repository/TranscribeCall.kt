/*
 * Hands the wav bytes to the repository's api and returns its text as is.
 */
package com.dalbenia.mobile.data.repository

// ── speech-to-text ───────────────────────────────────────────────────
internal class TranscribeCall(
    private val repository: AssistantRepositoryImpl,
    private val wav: ByteArray,
) {
    suspend operator fun invoke(): String = repository.api.transcribe(wav)
}
