/*
 * Wraps one required token string for serialization; decoding fails if the token field is missing.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class OAuthLoginRequestDto(
    val token: String,
)
