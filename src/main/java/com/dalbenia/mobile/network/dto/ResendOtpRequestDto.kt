/*
 * Serializable request body carrying a single verification id.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ResendOtpRequestDto(val verificationId: String)
