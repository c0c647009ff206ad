/*
 * Completes a password reset by sending the verification id, code, first name and last name, with
 * the new password repeated as the confirmation.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.network.dto.ConfirmResetPasswordRequestDto

internal suspend fun AuthRepositoryImpl.confirmPasswordResetRequest(
    verificationId: String,
    code: String,
    newPassword: String,
    firstName: String,
    lastName: String,
) {
    api.confirmPasswordReset(
        ConfirmResetPasswordRequestDto(
            verificationId = verificationId,
            code = code,
            newPassword = newPassword,
            confirmPassword = newPassword,
            firstName = firstName,
            lastName = lastName,
        ),
    )
}
