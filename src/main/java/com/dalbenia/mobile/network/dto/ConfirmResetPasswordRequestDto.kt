/*
 * Serializable body for confirming a password reset, carrying the verification id, code and new
 * password entered twice.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Callers may omit the names, which then default to empty strings.
 */
@Serializable
data class ConfirmResetPasswordRequestDto(
    val verificationId: String,
    val code: String,
    val newPassword: String,
    val confirmPassword: String,
    val firstName: String = "",
    val lastName: String = ""
)
