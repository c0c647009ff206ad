/*
 * Serializable video entry whose title and url fall back to defaults when missing.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class VideoDto(
    val title: String = "",
    val url: String = "",
)
