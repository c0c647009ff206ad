/*
 * Ignores the Unit value and calls realtimeAudio.flush for each signal.
 */
package com.dalbenia.mobile.feature.home.assistant

private suspend fun AssistantViewModel.OpenVoiceModeFlushAudio(unit: Unit) = realtimeAudio.flush()
