/*
 * Copies each level value into the voice state's userLevel field.
 */
package com.dalbenia.mobile.feature.home.assistant

import kotlinx.coroutines.flow.update

private suspend fun AssistantViewModel.OpenVoiceModeLevelFirst(f: Float) =
    _voice.update { it.copy(userLevel = f) }
