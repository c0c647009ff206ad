package com.dalbenia.mobile.data.mapper

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.network.NetworkException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [block] on [Dispatchers.Default] and wraps the outcome in an [AppResult].
 * A [NetworkException] keeps its own [AppError]; cancellation is rethrown; any other
 * throwable becomes [AppError.Network] when its message or class name hints at a
 * network/IO failure, otherwise [AppError.Unknown].
 */
suspend inline fun <T> networkResult(crossinline block: suspend () -> T): AppResult<T, AppError> =
    try {
        AppResult.Success(withContext(Dispatchers.Default) { block() })
    } catch (e: NetworkException) {
        // Caught first so an error already classified upstream keeps its own AppError.
        AppResult.Failure(e.error)
    } catch (e: CancellationException) {
        // Must stay ahead of the Throwable catch so a cancelled coroutine keeps propagating its
        // cancellation instead of being reported as a failure.
        throw e
    } catch (e: Throwable) {
        // With no message, the class name is used instead, so there is always text to match below.
        val detail = e.message ?: e::class.simpleName ?: "Unknown error"
        val isNetworkIOLayer = detail.contains("timeout", ignoreCase = true) ||
            detail.contains("network", ignoreCase = true) ||
            detail.contains("connect", ignoreCase = true) ||
            e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            e::class.simpleName?.contains("IO") == true

        if (isNetworkIOLayer) {
            AppResult.Failure(AppError.Network(detail, e))
        } else {
            AppResult.Failure(AppError.Unknown(detail, e))
        }
    }
