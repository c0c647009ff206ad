/*
 * Lists conversations from the api with no query and maps each item into a ChatConversation,
 * leaving matchTurnId at its default.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.repository.ChatConversation

internal suspend fun AssistantRepositoryImpl.fetchConversationsNetworkResult(): List<ChatConversation> =
    api.listConversations().map {
        ChatConversation(
            id = it.id, title = it.title, lastMessage = it.lastMessage,
            messageCount = it.messageCount, lastAt = it.lastAt, starred = it.starred,
        )
    }
