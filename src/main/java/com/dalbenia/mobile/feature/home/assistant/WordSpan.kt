package com.dalbenia.mobile.feature.home.assistant

/** Start / end character offsets of a word. */
data class WordSpan(val start: Int, val end: Int)
