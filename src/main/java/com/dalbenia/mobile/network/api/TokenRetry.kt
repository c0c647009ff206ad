package com.dalbenia.mobile.network.api

import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.network.NetworkException

/**
 * Runs [block]; if it fails with an authentication error, calls [resetToken] and runs [block] once more.
 */
suspend fun <T> withAttendeeTokenRetry(
    resetToken: suspend () -> Unit,
    block: suspend () -> T,
): T =
    try {
        block()
    } catch (e: NetworkException) {
        if (e.error !is AppError.Authentication) throw e
        resetToken()
        // Retried only once; a second failure, authentication or not, propagates to the caller.
        block()
    }
