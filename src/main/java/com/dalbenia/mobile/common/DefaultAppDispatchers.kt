/*
 * Supplies kotlinx.coroutines dispatchers as the production AppDispatchers, so injected code gets
 * Main, Default and Unconfined.
 */
package com.dalbenia.mobile.common

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class DefaultAppDispatchers : AppDispatchers {
    override val main: CoroutineDispatcher = Dispatchers.Main
    /**
     * Main.immediate runs without redispatch when already on the main thread.
     */
    override val mainImmediate: CoroutineDispatcher = Dispatchers.Main.immediate
    override val io: CoroutineDispatcher = Dispatchers.Default
    override val default: CoroutineDispatcher = Dispatchers.Default
    override val unconfined: CoroutineDispatcher = Dispatchers.Unconfined
}
