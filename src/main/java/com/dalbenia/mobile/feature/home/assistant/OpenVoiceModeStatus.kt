/*
 * Forwards each VoiceStatus to onVoiceStatus and returns its result.
 */
package com.dalbenia.mobile.feature.home.assistant

import com.dalbenia.mobile.domain.repository.VoiceStatus

private suspend fun AssistantViewModel.OpenVoiceModeStatus(status: VoiceStatus) = onVoiceStatus(status)
