/*
 * Hands session revalidation straight to the auth repository.
 */
package com.dalbenia.mobile

import com.dalbenia.mobile.domain.repository.AuthRepository

suspend fun revalidateSessionOnStart(authRepository: AuthRepository) {
    authRepository.revalidateSession()
}
