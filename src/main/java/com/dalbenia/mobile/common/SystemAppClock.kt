package com.dalbenia.mobile.common

import kotlin.time.Clock
import kotlin.time.Instant

/**
 * The production [AppClock]: the system's wall clock.
 */
class SystemAppClock : AppClock {
    override fun now(): Instant = Clock.System.now()
}
