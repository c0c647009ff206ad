/*
 * Binds the view model and its UI state to a conversation id, naming the conversation from the
 * prompt when needed.
 */
package com.dalbenia.mobile.feature.home.assistant

import kotlinx.coroutines.flow.update

private suspend fun AssistantViewModel.applyConversation(conversationId: String, prompt: String) {
    currentConversationId = conversationId
    // A non-blank title is kept; only a blank one is derived from the prompt.
    _state.update { s ->
        s.copy(
            conversationId = conversationId,
            conversationTitle = s.conversationTitle.ifBlank { titleFrom(prompt) },
        )
    }
}
