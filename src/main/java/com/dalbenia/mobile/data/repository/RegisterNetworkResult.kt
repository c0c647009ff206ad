/*
 * Sends the registration input to the API and turns the reply's metadata action into a
 * RegisterResult, either a direct-login outcome or one carrying a verification id.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.repository.RegisterInput
import com.dalbenia.mobile.domain.repository.RegisterResult
import com.dalbenia.mobile.network.dto.RegisterRequestDto

internal class RegisterNetworkResult(
    private val input: RegisterInput,
    private val impl: AuthRepositoryImpl
) {
    suspend fun invoke(): RegisterResult {
        val dto = RegisterRequestDto(
            input.email,
            input.password,
            input.password,
            input.firstName,
            input.lastName
        )
        val response = impl.api.register(dto)
        val action = response.metadata?.action
        // A "login" action returns at once with no id, while any other or missing action falls
        // through to the id lookup.
        if (action?.type == "login") return RegisterResult(null, true)
        return RegisterResult(with(impl) { action.field("verificationId") }, false)
    }
}
