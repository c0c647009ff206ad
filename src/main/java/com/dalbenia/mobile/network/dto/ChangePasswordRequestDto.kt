/*
 * Request body with current, new and confirmation passwords; the current one serializes under the
 * key current_password.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordRequestDto(
    @SerialName("current_password") val oldPassword: String,
    val newPassword: String,
    val confirmPassword: String,
)
