/*
 * Logs in with email and password and converts the response data into an AuthSession with
 * toAuthSession.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.repository.AuthSession
import com.dalbenia.mobile.network.dto.LoginRequestDto

internal suspend fun AuthRepositoryImpl.loginRequest(email: String, password: String): AuthSession =
    api.login(LoginRequestDto(email = email, password = password)).data.toAuthSession()
