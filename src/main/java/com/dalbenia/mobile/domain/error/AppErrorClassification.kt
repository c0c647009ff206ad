package com.dalbenia.mobile.domain.error

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** Transient network / server / rate-limit failures worth retrying. */
fun AppError.isTransient(): Boolean = this is AppError.Network || this is AppError.Server || this is AppError.RateLimit

/** Authentication failures are terminal and must NOT be retried. */
fun AppError.isTerminalAuth(): Boolean = this is AppError.Authentication

/** Server-requested backoff window for a RateLimit error; null otherwise. */
val AppError.retryAfter: Duration?
    get() = (this as? AppError.RateLimit)?.retryAfterSeconds?.toDuration(DurationUnit.SECONDS)
