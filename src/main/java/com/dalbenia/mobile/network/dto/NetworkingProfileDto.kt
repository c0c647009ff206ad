/*
 * Serializable profile record whose properties all have defaults, so keys absent from decoded
 * input become empty strings, no tags and discoverable true.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NetworkingProfileDto(
    val attendeeId: String = "",
    val headline: String = "",
    val phoneCountryCode: String = "",
    val phoneNational: String = "",
    val linkedinUrl: String = "",
    val tags: List<String> = emptyList(),
    val discoverable: Boolean = true,
)
