/*
 * Holds a verification id and a code as a serializable request body.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class VerifyEmailRequestDto(
    val verificationId: String,
    val code: String,
)
