package com.dalbenia.mobile.feature.home.assistant

/**
 * One synthesis+playback unit: [ttsText] is the text fed to TTS and [spans] are the words it
 * covers, as char ranges into the rendered lines laid end to end.
 */
data class SpeechChunk(val ttsText: String, val spans: List<WordSpan>)
