package com.dalbenia.mobile.common

import kotlin.time.Duration
import kotlin.time.Instant

/**
 * Test clock frozen at [instant] until [advance] or [setTo] is called.
 * Useful for asserting time-based behavior like "expired after N milliseconds"
 * without sleeping.
 */
class FixedAppClock(private var instant: Instant) : AppClock {
    override fun now(): Instant = instant

    fun advance(amount: Duration) {
        // A negative Duration moves the clock backwards.
        instant += amount
    }

    fun setTo(newInstant: Instant) {
        // Unlike advance, this can jump to any instant, earlier or later.
        instant = newInstant
    }
}
