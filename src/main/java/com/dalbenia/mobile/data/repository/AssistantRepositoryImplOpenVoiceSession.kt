/*
 * Requests a voice token for the given voice and turns the response into a VoiceSessionConfig.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.repository.VoiceSessionConfig

internal suspend fun AssistantRepositoryImpl.openVoiceSessionNetworkResult(voice: String): VoiceSessionConfig {
    val dto = api.voiceToken(voice)
    // expiresAt is passed by position, so it must stay the first constructor parameter.
    return VoiceSessionConfig(
        dto.expiresAt, voice = dto.voice, model = dto.model,
        tier = dto.tier, budgetSeconds = dto.sessionBudgetSeconds, sessionId = dto.sessionId,
    )
}
