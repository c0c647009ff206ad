/*
 * Writes playback progress for this message and ignores calls while another message, or none, is
 * playing.
 */
package com.dalbenia.mobile.feature.home.assistant

import kotlinx.coroutines.flow.update

internal class ProgressTicker(private val viewModel: AssistantViewModel, private val messageId: Long) {
    suspend operator fun invoke(p: Float) {
        if (viewModel._playback.value.playingMessageId == messageId) viewModel._playback.update { it.copy(progress = p) }
    }
}
