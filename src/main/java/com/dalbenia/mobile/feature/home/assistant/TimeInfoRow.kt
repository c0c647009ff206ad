package com.dalbenia.mobile.feature.home.assistant

/**
 * One row of voice time info: icon glyph, heading and detail text.
 */
data class TimeInfoRow(val icon: String, val title: String, val detail: String)
