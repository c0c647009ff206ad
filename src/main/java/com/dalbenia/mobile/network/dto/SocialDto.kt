/*
 * Serializable data holder pairing a social network name with its URL.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Both properties have defaults, so decoding succeeds when either field is absent.
 */
@Serializable
data class SocialDto(
    val network: String = "",
    val url: String = "",
)
