package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Sign-up body; the password is repeated as its confirmation.
 */
@Serializable
data class RegisterRequestDto(
    val email: String,
    val password: String,
    val confirmPassword: String,
    val firstName: String,
    val lastName: String,
)
