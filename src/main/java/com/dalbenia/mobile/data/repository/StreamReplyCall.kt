/*
 * Sends one chat message, its prior turns and an optional conversation id to the repository's
 * streaming api, handing all four callbacks over unchanged, so the api alone decides when and how
 * often each fires.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.repository.ChatTurn
import com.dalbenia.mobile.network.dto.ChatRequestDto
import com.dalbenia.mobile.network.dto.ChatTurnDto

// ── streaming ────────────────────────────────────────────────────────
/** One streamed reply turn; the history is mapped to transport dtos. */
internal class StreamReplyCall(
    private val repository: AssistantRepositoryImpl,
    private val message: String,
    private val history: List<ChatTurn>,
    private val conversationId: String?,
    private val onToken: suspend (String) -> Unit,
    private val onBlocked: suspend (String, Int) -> Unit,
    private val onConversation: suspend (String) -> Unit,
    private val onTurn: suspend (String) -> Unit,
) {
    suspend operator fun invoke() {
        repository.api.chatStream(
            request = ChatRequestDto(
                message = message,
                history = history.map { ChatTurnDto(it.role, it.content) },
                conversationId = conversationId,
            ),
            onToken = onToken,
            onBlocked = onBlocked,
            onConversation = onConversation,
            onTurn = onTurn,
        )
    }
}
