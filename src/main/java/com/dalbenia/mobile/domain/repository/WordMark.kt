/*
 * Value type pairing string w with Double start and end bounds.
 */
package com.dalbenia.mobile.domain.repository

data class WordMark(
    val w: String,
    val start: Double,
    val end: Double,
)
