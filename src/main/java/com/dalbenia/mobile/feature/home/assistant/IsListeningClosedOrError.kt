package com.dalbenia.mobile.feature.home.assistant

import com.dalbenia.mobile.domain.repository.VoiceStatus

/** True once the voice pipeline is back to Listening, or is Closed or in Error. */
private fun isListeningClosedOrError(status: VoiceStatus): Boolean =
    status == VoiceStatus.Listening || status == VoiceStatus.Closed || status == VoiceStatus.Error
