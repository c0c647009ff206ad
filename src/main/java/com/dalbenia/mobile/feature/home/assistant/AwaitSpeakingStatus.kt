package com.dalbenia.mobile.feature.home.assistant

import com.dalbenia.mobile.domain.repository.VoiceStatus
import kotlinx.coroutines.flow.first

/** Suspend until the voice pipeline reports Speaking. */
private suspend fun AssistantViewModel.awaitSpeakingStatus(): VoiceStatus =
    realtimeVoice.status.first { it == VoiceStatus.Speaking }
