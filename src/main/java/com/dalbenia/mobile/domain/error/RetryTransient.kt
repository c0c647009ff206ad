package com.dalbenia.mobile.domain.error

import com.dalbenia.mobile.common.AppResult
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

/**
 * Retry-with-exponential-backoff for transient failures (network / 5xx / 429). Opt-in
 * per call site — apply only to operations that are safe to repeat (e.g. GETs,
 * or a server-deduplicated POST). Wrapping arbitrary mutations would duplicate side-effects.
 *
 * `backoff = min(base * 2^attempt, max)`, but a server-provided `retryAfterSeconds` is a FLOOR
 * (`maxOf`) so back-off honours the server cooldown.
 *
 * @param maxAttempts TOTAL attempts including the first.
 */
suspend fun <T> retryTransient(
    maxAttempts: Int = 3,
    baseDelay: Duration = 300.milliseconds,
    maxDelay: Duration = 5.seconds,
    block: suspend () -> AppResult<T, AppError>,
): AppResult<T, AppError> {
    var attempt = 0
    while (true) {
        val result = block()
        if (result is AppResult.Success) return result
        result as AppResult.Failure
        val error = result.error
        attempt++
        if (!error.isTransient() || attempt >= maxAttempts) return result
        // attempt now counts finished attempts, so the first retry waits baseDelay: with defaults,
        // 300ms then 600ms, and the cap of maxDelay applies from the fourth wait on.
        val backoff = minOf(baseDelay * (1 shl (attempt - 1)), maxDelay)
        val floor = error.retryAfter ?: Duration.ZERO
        // The server's retryAfter only raises the wait. A 10s RateLimit hint overrides a 600ms
        // backoff, and can exceed maxDelay.
        delay(maxOf(backoff, floor))
    }
}
