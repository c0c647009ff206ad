/*
 * Asks the api to end a voice session by id, discarding any response.
 */
package com.dalbenia.mobile.data.repository

internal suspend fun AssistantRepositoryImpl.endVoiceSessionNetworkResult(sessionId: String) {
    api.voiceEnd(sessionId)
}
