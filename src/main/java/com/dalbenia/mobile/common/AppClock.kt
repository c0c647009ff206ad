package com.dalbenia.mobile.common

import kotlin.time.Instant

/**
 * Injectable clock. Production code should depend on this interface instead of
 * calling `Clock.System.now()` directly — that makes time-based logic
 * deterministic under test (a [FixedAppClock] can be advanced on demand).
 */
interface AppClock {
    /**
     * Each call reads the time afresh; FixedAppClock repeats one instant until changed.
     */
    fun now(): Instant
}
