/*
 * Serializable profile record with no defaults, so decoding fails unless all five keys are
 * present.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NetworkingProfileBodyDto(
    val headline: String,
    val phoneCountryCode: String,
    val phoneNational: String,
    val linkedinUrl: String,
    val discoverable: Boolean,
)
