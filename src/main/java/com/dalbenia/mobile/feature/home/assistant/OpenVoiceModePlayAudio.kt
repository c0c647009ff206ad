/*
 * Passes each byte array straight to realtimeAudio.play without changing it.
 */
package com.dalbenia.mobile.feature.home.assistant

private suspend fun AssistantViewModel.OpenVoiceModePlayAudio(bs: ByteArray) = realtimeAudio.play(bs)
