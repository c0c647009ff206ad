/*
 * Serializable string w with start and end doubles; missing fields decode to their defaults.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class WordMarkDto(
    val w: String = "",
    val start: Double = 0.0,
    val end: Double = 0.0,
)
