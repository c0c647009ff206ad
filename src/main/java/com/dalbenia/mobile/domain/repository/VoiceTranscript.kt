/*
 * Holds one piece of transcript text, tagged by its source side and finality.
 */
package com.dalbenia.mobile.domain.repository

data class VoiceTranscript(
    val text: String,
    val fromUser: Boolean,
    val isFinal: Boolean,
)
