/*
 * Calls the API's logout endpoint and ignores whatever it returns.
 */
package com.dalbenia.mobile.data.repository

internal suspend fun AuthRepositoryImpl.logoutRequest() {
    api.logout()
}
