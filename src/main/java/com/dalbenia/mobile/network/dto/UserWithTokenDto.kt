/*
 * Pairs a user with its access token and an optional refresh token.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * A missing refreshToken decodes as null.
 */
@Serializable
data class UserWithTokenDto(
    val user: UserDto,
    @JsonNames("accessToken") val accessToken: String,
    @JsonNames("refreshToken") val refreshToken: String? = null
)
