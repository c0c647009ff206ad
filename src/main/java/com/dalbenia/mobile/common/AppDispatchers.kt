package com.dalbenia.mobile.common

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Injectable coroutine dispatchers.
 *
 * Production code should access dispatchers through this interface instead of
 * reaching into `Dispatchers.Main`, `Dispatchers.IO`, etc. directly. That makes
 * concurrency/timing behavior deterministic under test, where a test
 * implementation can back every dispatcher with the same scheduler.
 */
interface AppDispatchers {
    /**
     * Tests can back every one of these with a single scheduler to fix ordering.
     */
    val main: CoroutineDispatcher
    /**
     * Resumes in place when already on the main thread instead of dispatching again.
     */
    val mainImmediate: CoroutineDispatcher
    val io: CoroutineDispatcher
    val default: CoroutineDispatcher
    val unconfined: CoroutineDispatcher
}
