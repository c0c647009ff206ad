package com.dalbenia.mobile.feature.home.voice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Speech-to-text dictation.
 *
 * [start] opens a recognition session and returns whether it could be started.
 * [partialText] carries the recognized text, [finished] fires when an utterance
 * ends, and [amplitude] is the live input level for the listening orb.
 */
interface SpeechDictation {
    val partialText: Flow<String>
    /** Fires once per finalized utterance. */
    val finished: Flow<Unit>
    val amplitude: StateFlow<Float>
    /**
     * Suspends. False means recognition did not start.
     */
    suspend fun start(): Boolean
    /** Finalizes the in-flight utterance. */
    fun stop()
    /** Aborts the session. */
    fun cancel()
    fun release()
}
