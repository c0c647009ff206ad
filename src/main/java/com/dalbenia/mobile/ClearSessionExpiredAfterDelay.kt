/*
 * Clears a true session-expired flag after four seconds; a false flag returns at once.
 */
package com.dalbenia.mobile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun clearSessionExpiredAfterDelay(sessionExpired: MutableState<Boolean>) {
    if (sessionExpired.value) {
        delay(4_000)
        sessionExpired.value = false
    }
}
