/*
 * Loads one conversation's messages by id and maps each response item, field for field and in the
 * same order, into a ChatHistoryMessage.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.repository.ChatHistoryMessage

internal suspend fun AssistantRepositoryImpl.fetchConversationNetworkResult(id: String): List<ChatHistoryMessage> =
    api.getConversation(id).map {
        ChatHistoryMessage(
            role = it.role, content = it.content, createdAt = it.createdAt,
            turnId = it.turnId, feedback = it.feedback,
        )
    }
