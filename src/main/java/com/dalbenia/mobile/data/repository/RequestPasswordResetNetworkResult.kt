/*
 * Requests a password reset for the email and returns the verification id read from the reply, or
 * an empty string when none comes back.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.network.dto.ResetPasswordRequestDto

internal class RequestPasswordResetNetworkResult(
    private val impl: AuthRepositoryImpl,
    private val email: String
) {
    suspend fun invoke(): String {
        val response = impl.api.requestPasswordReset(ResetPasswordRequestDto(email))
        return with(impl) { response.metadata?.action.field("verificationId") }.orEmpty()
    }
}
