/*
 * Holds a user record decoded from JSON with kotlinx.serialization.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Decoding fails when id, email, fullName, role or onboardingCompleted is missing, because only
 * the nullable fields have defaults.
 */
@Serializable
data class UserDto(
    val id: String,
    val email: String,
    val username: String? = null,
    @JsonNames("fullName") val fullName: String,
    @JsonNames("displayName") val displayName: String? = null,
    @JsonNames("avatarUrl") val avatarUrl: String? = null,
    val role: String,
    @JsonNames("onboardingCompleted") val onboardingCompleted: Boolean,
)
