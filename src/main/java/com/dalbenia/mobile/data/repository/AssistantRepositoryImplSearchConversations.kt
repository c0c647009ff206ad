/*
 * Searches conversations by passing the query as q to the listing call and maps each hit into a
 * ChatConversation.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.repository.ChatConversation

internal suspend fun AssistantRepositoryImpl.searchConversationsNetworkResult(query: String): List<ChatConversation> =
    api.listConversations(q = query).map {
        // Unlike the unfiltered listing, each result also keeps matchTurnId.
        ChatConversation(
            id = it.id, title = it.title, lastMessage = it.lastMessage,
            messageCount = it.messageCount, lastAt = it.lastAt, starred = it.starred,
            matchTurnId = it.matchTurnId,
        )
    }
