package com.dalbenia.mobile.common

import java.net.NetworkInterface
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * [NetworkMonitor] that looks every few seconds for a network interface that is up, other than
 * loopback: Available while there is one, Unavailable otherwise.
 */
class PlatformNetworkMonitor : NetworkMonitor {
    override val state: Flow<NetworkState> = flow {
        while (true) {
            emit(if (hasInterfaceUp()) NetworkState.Available else NetworkState.Unavailable)
            delay(POLL_MILLIS)
        }
    }.distinctUntilChanged()

    override val isOnline: Flow<Boolean> = state.map { it == NetworkState.Available }

    private fun hasInterfaceUp(): Boolean = runCatching {
        NetworkInterface.getNetworkInterfaces()?.asSequence().orEmpty().any { it.isUp && !it.isLoopback }
    }.getOrDefault(false)

    private companion object {
        const val POLL_MILLIS = 5_000L
    }
}
