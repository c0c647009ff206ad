package com.dalbenia.mobile.feature.home.assistant

import kotlinx.coroutines.flow.update

/** Attach a note to the assistant bubble. */
private suspend fun AssistantViewModel.appendAssistantNote(assistantId: Long, note: String) =
    _state.update { s ->
        s.copy(messages = s.messages.map { if (it.id == assistantId) it.copy(note = note) else it })
    }
