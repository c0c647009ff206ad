/*
 * Suspending contract to store and read access and refresh tokens, an optional session id and a
 * user JSON string.
 */
package com.dalbenia.mobile.domain.repository

interface TokenStorage {
    suspend fun getAccessToken(): String?
    suspend fun getRefreshToken(): String?
    suspend fun isAuthenticated(): Boolean
    /**
     * sessionId defaults to null when callers omit it.
     */
    suspend fun saveTokens(accessToken: String, refreshToken: String, sessionId: String? = null)
    suspend fun updateAccessToken(accessToken: String)
    suspend fun getSessionId(): String?
    suspend fun saveUser(userJson: String)
    suspend fun getUser(): String?
    suspend fun clear()
}
