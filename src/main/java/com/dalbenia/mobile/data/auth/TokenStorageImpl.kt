/*
 * Keeps auth credentials and a serialized user in SecureStorage, with one fixed key per value.
 * saveTokens writes both tokens together and updateAccessToken replaces only the access token.
 * clear removes all four keys, and isAuthenticated checks that both tokens are present.
 */
package com.dalbenia.mobile.data.auth

import com.dalbenia.mobile.database.secure.SecureStorage
import com.dalbenia.mobile.domain.repository.TokenStorage

class TokenStorageImpl(
    private val secureStorage: SecureStorage
) : TokenStorage {

    companion object {
        private const val KEY_ACCESS_TOKEN = "dalbenia.auth.access_token"
        private const val KEY_REFRESH_TOKEN = "dalbenia.auth.refresh_token"
        private const val KEY_SESSION_ID = "dalbenia.auth.session_id"
        /**
         * This key holds the JSON string passed to saveUser.
         */
        private const val KEY_USER_ID = "dalbenia.auth.user"
    }

    override suspend fun getAccessToken(): String? {
        return secureStorage.get(KEY_ACCESS_TOKEN)
    }

    override suspend fun getRefreshToken(): String? {
        return secureStorage.get(KEY_REFRESH_TOKEN)
    }

    override suspend fun getSessionId(): String? {
        return secureStorage.get(KEY_SESSION_ID)
    }

    override suspend fun saveTokens(accessToken: String, refreshToken: String, sessionId: String?) {
        secureStorage.put(KEY_ACCESS_TOKEN, accessToken)
        secureStorage.put(KEY_REFRESH_TOKEN, refreshToken)
        // A null sessionId leaves any previously stored session id in place rather than removing
        // it.
        if (sessionId != null) {
            secureStorage.put(KEY_SESSION_ID, sessionId)
        }
    }

    override suspend fun updateAccessToken(accessToken: String) {
        secureStorage.put(KEY_ACCESS_TOKEN, accessToken)
    }

    override suspend fun saveUser(userJson: String) {
        secureStorage.put(KEY_USER_ID, userJson)
    }

    override suspend fun getUser(): String? {
        return secureStorage.get(KEY_USER_ID)
    }

    override suspend fun clear() {
        secureStorage.remove(KEY_ACCESS_TOKEN)
        secureStorage.remove(KEY_REFRESH_TOKEN)
        secureStorage.remove(KEY_SESSION_ID)
        secureStorage.remove(KEY_USER_ID)
    }

    /**
     * This checks only that both keys exist. Neither token's contents or validity is inspected.
     */
    override suspend fun isAuthenticated(): Boolean {
        return secureStorage.contains(KEY_ACCESS_TOKEN) &&
               secureStorage.contains(KEY_REFRESH_TOKEN)
    }
}
