/*
 * Serializable refresh response whose token fields both default to null, so JSON missing either
 * one still decodes.
 */
package com.dalbenia.mobile.network.plugin

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
internal data class RefreshTokenResponseDto(
    @JsonNames("accessToken") val accessToken: String? = null,
    @JsonNames("refreshToken") val refreshToken: String? = null
)
