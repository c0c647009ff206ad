package com.dalbenia.mobile.feature.home.assistant

import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Show [message] in the still-empty assistant bubble and block input, stop
 * streaming, then lift the block after [retryAfter] seconds (at least one).
 */
internal suspend fun AssistantViewModel.showBlocked(
    assistantId: Long,
    streaming: Ref.BooleanRef,
    message: String,
    retryAfter: Int,
) {
    _state.update { s ->
        s.copy(
            messages = s.messages.map {
                // Streamed text is kept; the message only fills an empty bubble.
                if (it.id == assistantId && it.text.isEmpty()) it.copy(text = message) else it
            },
            isTyping = false,
            blocked = true,
            blockedMessage = message,
        )
    }
    streaming.element = false
    // Cancel the earlier timer so it cannot lift this block early.
    blockJob?.cancel()
    blockJob = viewModelScope.launch {
        // Zero or negative waits 1000 ms; 5 waits 5000 ms.
        delay(retryAfter.coerceAtLeast(1) * 1000L)
        _state.update { it.copy(blocked = false, blockedMessage = "") }
    }
}
