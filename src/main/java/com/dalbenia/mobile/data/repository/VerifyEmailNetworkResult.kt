/*
 * Submits a verification id with its code and maps the reply's data to an AuthSession through the
 * repository's conversion.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.repository.AuthSession
import com.dalbenia.mobile.network.dto.VerifyEmailRequestDto

internal class VerifyEmailNetworkResult(
    private val impl: AuthRepositoryImpl,
    private val verificationId: String,
    private val code: String
) {
    suspend fun invoke(): AuthSession {
        val response = impl.api.verifyEmail(VerifyEmailRequestDto(verificationId, code))
        return with(impl) { response.data.toAuthSession() }
    }
}
