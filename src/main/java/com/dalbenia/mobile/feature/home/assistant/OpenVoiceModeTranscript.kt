/*
 * Replaces, not appends to, the matching side's transcript text in the voice state.
 */
package com.dalbenia.mobile.feature.home.assistant

import com.dalbenia.mobile.domain.repository.VoiceTranscript
import kotlinx.coroutines.flow.update

private suspend fun AssistantViewModel.OpenVoiceModeTranscript(transcript: VoiceTranscript) {
    // update can run the lambda more than once when writes race, so it must stay free of side
    // effects.
    _voice.update {
        // Обновляется только транскрипт той стороны, от которой пришёл текст
        if (transcript.fromUser) {
            it.copy(userTranscript = transcript.text)
        } else {
            it.copy(assistantTranscript = transcript.text)
        }
    }
}
