/*
 * Sets or clears one conversation's starred flag via the repository's api, passing both unchanged.
 */
package com.dalbenia.mobile.data.repository

internal class StarConversationCall(
    private val repository: AssistantRepositoryImpl,
    private val id: String,
    private val starred: Boolean,
) {
    suspend operator fun invoke() {
        repository.api.starConversation(id = id, starred = starred)
    }
}
