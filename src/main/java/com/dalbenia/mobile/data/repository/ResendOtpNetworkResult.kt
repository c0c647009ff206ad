/*
 * Asks the API to resend the one-time code for a verification id, discarding the reply.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.network.dto.ResendOtpRequestDto

private class ResendOtpNetworkResult(
    private val impl: AuthRepositoryImpl,
    private val verificationId: String
) {
    suspend fun invoke() {
        impl.api.resendOtp(ResendOtpRequestDto(verificationId))
    }
}
