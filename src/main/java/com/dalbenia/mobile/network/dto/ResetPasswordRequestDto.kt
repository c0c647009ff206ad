/*
 * Serializable request body carrying only an email address.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequestDto(val email: String)
