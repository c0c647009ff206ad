package com.dalbenia.mobile.feature.home.assistant

/**
 * A playback plan: the chunks to speak plus how many to pre-synthesize ahead
 * (the TTS prefetch window).
 */
data class PlaybackPlan(
    val chunks: List<SpeechChunk>,
    /** Lookahead depth: short replies play as one utterance (window 1); longer ones chunk, with
     *  the window scaling with reply length. */
    val window: Int,
)
