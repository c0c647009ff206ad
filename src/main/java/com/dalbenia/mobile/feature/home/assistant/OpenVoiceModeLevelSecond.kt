/*
 * Copies each level value into the voice state's aiLevel field.
 */
package com.dalbenia.mobile.feature.home.assistant

import kotlinx.coroutines.flow.update

private suspend fun AssistantViewModel.OpenVoiceModeLevelSecond(f: Float) =
    _voice.update { it.copy(aiLevel = f) }
