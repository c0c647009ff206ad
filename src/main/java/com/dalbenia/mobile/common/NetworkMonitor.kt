package com.dalbenia.mobile.common

import kotlinx.coroutines.flow.Flow

/**
 * Observes connectivity.
 *
 * Two channels:
 * - [state] carries the rich transition (Available → Losing → Lost).
 * - [isOnline] is the simpler boolean view.
 */
interface NetworkMonitor {
    val state: Flow<NetworkState>
    /**
     * How this boolean derives from state is decided by each implementation.
     */
    val isOnline: Flow<Boolean>
}
