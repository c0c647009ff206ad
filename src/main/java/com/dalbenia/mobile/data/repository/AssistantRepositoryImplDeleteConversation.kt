/*
 * Asks the api to delete a conversation by id, discarding any response.
 */
package com.dalbenia.mobile.data.repository

internal suspend fun AssistantRepositoryImpl.deleteConversationNetworkResult(id: String) {
    api.deleteConversation(id)
}
