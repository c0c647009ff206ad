/*
 * Sets the session-expired flag on each session-end event, whatever its reason, and suspends until
 * that flow completes.
 */
package com.dalbenia.mobile

import androidx.compose.runtime.MutableState
import com.dalbenia.mobile.domain.auth.SessionEndReason
import com.dalbenia.mobile.domain.repository.AuthRepository

suspend fun watchSessionEnd(
    authRepository: AuthRepository,
    sessionExpired: MutableState<Boolean>,
) {
    authRepository.sessionEnded.collect { _: SessionEndReason? ->
        sessionExpired.value = true
    }
}
