package com.dalbenia.mobile.feature.home.assistant

import com.dalbenia.mobile.domain.repository.VoiceStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/** Ждёт завершения голосового канала. */
private suspend fun AssistantViewModel.GracefulFarewellTask(): VoiceStatus {
    // Gives up silently after 4000 ms, then waits up to 4000 ms more for EXPIRED below.
    val settled = withTimeoutOrNull(4000) { realtimeVoice.status.first { it == VoiceStatus.IDLE || it == VoiceStatus.ERROR } }
    return withTimeoutOrNull(4000) { realtimeVoice.status.first { it == VoiceStatus.EXPIRED } }
        ?: settled ?: realtimeVoice.status.first()
}
