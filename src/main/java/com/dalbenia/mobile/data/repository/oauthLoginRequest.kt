/*
 * Sends the idToken as the token of an OAuth login request and converts the response data into an
 * AuthSession.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.repository.AuthSession
import com.dalbenia.mobile.network.dto.OAuthLoginRequestDto

internal suspend fun AuthRepositoryImpl.oauthLoginRequest(idToken: String): AuthSession =
    api.oauthLogin(OAuthLoginRequestDto(token = idToken)).data.toAuthSession()
