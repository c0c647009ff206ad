/*
 * Declares a voice session client: connect starts it with a config and a flow of microphone byte
 * chunks, and its status, transcript, audio, interruptions and turn ends arrive as flows.
 */
package com.dalbenia.mobile.domain.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface RealtimeVoiceClient {
    val status: StateFlow<VoiceStatus>
    val transcript: Flow<VoiceTranscript>
    val audioOut: Flow<ByteArray>
    val interrupted: Flow<Unit>
    /** One event each time the model finishes its turn. */
    val turnComplete: Flow<Unit>

    fun connect(config: VoiceSessionConfig, mic: Flow<ByteArray>)

    fun sendText(text: String)

    fun close()
}
