/*
 * Maps a playback position to the word being spoken and stores that word's span in playback state,
 * but only while this message is playing; lastIdx keeps its value between calls.
 */
package com.dalbenia.mobile.feature.home.assistant

import com.dalbenia.mobile.domain.repository.WordMark
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.Ref

internal class KaraokeTicker(
    private val words: StateFlow<List<WordMark>>,
    private val viewModel: AssistantViewModel,
    private val messageId: Long,
    private val spans: List<WordSpan>,
    private val lastIdx: Ref.IntRef,
) {
    suspend operator fun invoke(posSec: Float) {
        val wm = words.value
        if (viewModel._playback.value.playingMessageId != messageId) return
        if (wm.isEmpty() || spans.isEmpty()) return
        val t = posSec.toDouble(); var idx = -1
        // Scans marks in order until one starts after t; with starts 0.0, 0.4, 0.9 and t = 0.5,
        // idx becomes 1.
        var i = 0; while (i < wm.size && wm[i].start <= t) { idx = i; i++ }
        if (idx >= 0 && idx >= lastIdx.element) {   // monotónico: no retrocede → nada “baila”
            lastIdx.element = idx
            // Clamped in case there are more marks than spans.
            val sp = spans[idx.coerceAtMost(spans.lastIndex)]
            viewModel._playback.update { it.copy(wordStart = sp.start, wordEnd = sp.end) }
        }
    }
}
