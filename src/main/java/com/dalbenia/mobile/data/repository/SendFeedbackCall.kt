/*
 * Forwards one feedback value for a turn id to the repository's api, unchanged.
 */
package com.dalbenia.mobile.data.repository

internal class SendFeedbackCall(
    private val repository: AssistantRepositoryImpl,
    private val turnId: String,
    private val value: Int,
) {
    suspend operator fun invoke() {
        repository.api.sendFeedback(turnId, value)
    }
}
