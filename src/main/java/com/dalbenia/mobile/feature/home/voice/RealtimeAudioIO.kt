package com.dalbenia.mobile.feature.home.voice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Full-duplex PCM16 audio for the realtime voice session: it captures the mic as
 * PCM16 frames (delivered through [frames]) and plays back PCM16 chunks passed
 * to [play].
 */
interface RealtimeAudioIO {
    /** PCM16 mic frames captured while the session is running. */
    val frames: Flow<ByteArray>

    /** Starts capturing and playback. Returns whether it could start. */
    suspend fun start(): Boolean
    /** Stops capture/playback. */
    fun stop()
    /** Queues one PCM16 chunk for playback. */
    fun play(chunk: ByteArray)
    /** Drops queued-but-unplayed audio. */
    fun flush()
    /** Mutes or unmutes the mic capture. */
    fun setMuted(muted: Boolean)
    /** Live mic input level 0..1. */
    val amplitude: StateFlow<Float>
    /** Live playback (model voice) level 0..1. */
    val outputAmplitude: StateFlow<Float>
}
