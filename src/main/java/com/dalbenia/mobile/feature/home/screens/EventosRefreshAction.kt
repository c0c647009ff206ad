/*
 * Runs a refresh as a coroutine block. It sets the shared refreshing flag to true, calls the view
 * model's refresh, waits 550 ms, then sets the flag back to false.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.runtime.MutableState
import com.dalbenia.mobile.feature.home.EventosViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private class EventosRefreshAction(
    private val viewModel: EventosViewModel,
    private val isRefreshing: MutableState<Boolean>,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        isRefreshing.value = true
        viewModel.refresh()
        // Keeps the refreshing state visible for 550 ms after refresh returns, even when it
        // returns at once.
        delay(550)
        isRefreshing.value = false
    }
}
