package com.dalbenia.mobile.feature.home.assistant

import kotlinx.coroutines.flow.update

/**
 * Append a streamed token to the in-flight assistant bubble; any token also
 * leaves the thinking state.
 */
private suspend fun AssistantViewModel.appendAssistantText(assistantId: Long, token: String) =
    _state.update { s ->
        s.copy(
            messages = s.messages.map {
                // Only the matching bubble grows; tokens join in arrival order, so "Hel" + "lo"
                // gives "Hello".
                if (it.id == assistantId) it.copy(text = it.text + token) else it
            },
            isThinking = false,
        )
    }
