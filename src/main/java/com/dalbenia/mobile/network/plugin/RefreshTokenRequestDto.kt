/*
 * Serializable request body holding a single refresh token string.
 */
package com.dalbenia.mobile.network.plugin

import kotlinx.serialization.Serializable

@Serializable
internal data class RefreshTokenRequestDto(val refreshToken: String)
