package com.dalbenia.mobile.feature.home.components.loading

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import kotlinx.coroutines.delay

/**
 * Mediador de estado de carga para una pantalla.
 *
 * Maneja dos ciclos independientes:
 *  - Carga inicial (skeleton de entrada con delay fijo).
 *  - Refresh manual.
 *
 * Al completarse cualquier ciclo, incrementa [nonce].
 */
class RefreshController(
    private val loadMs: Long = 900L,
    private val refreshMs: Long = 1200L
) {

    private var hasLoaded = false
    var entranceDone = false

    var isLoading by mutableStateOf(true)
        private set

    var isRefreshing by mutableStateOf(false)
        private set

    var nonce by mutableIntStateOf(0)
        private set

    /** El esqueleto debe mostrarse? */
    val showSkeleton: Boolean get() = isLoading || isRefreshing

    /** Carga inicial (una sola vez). */
    suspend fun initialLoad() {
        // Once a load has finished, later calls clear the flag at once, with no delay and no nonce
        // change.
        if (hasLoaded) {
            isLoading = false
            return
        }
        isLoading = true
        delay(loadMs)
        isLoading = false
        hasLoaded = true
        // Reached only if the delay completes. If the coroutine is cancelled first, hasLoaded
        // stays false and the next call waits again.
        nonce++
    }

    /** Refresh manual. Ignora si ya hay un refresh en curso. */
    suspend fun refresh() {
        if (isRefreshing) return
        isRefreshing = true
        delay(refreshMs)
        isRefreshing = false
        nonce++
    }
}
