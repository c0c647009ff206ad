/*
 * Sends a password change to the API, passing the new password twice so it fills both the new and
 * confirmation fields.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.network.dto.ChangePasswordRequestDto

internal suspend fun AuthRepositoryImpl.changePasswordRequest(oldPassword: String, newPassword: String) {
    api.changePassword(
        ChangePasswordRequestDto(
            oldPassword = oldPassword,
            newPassword = newPassword,
            confirmPassword = newPassword,
        ),
    )
}
