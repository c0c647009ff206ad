/*
 * Runs the history refresh as a coroutine block. It raises the shared refreshing flag, calls the
 * view model's reload, waits 400 ms, then lowers the flag.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.runtime.MutableState
import com.dalbenia.mobile.feature.home.HistoryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private class HistoryRefreshAction(
    private val viewModel: HistoryViewModel,
    private val isRefreshing: MutableState<Boolean>,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        isRefreshing.value = true
        viewModel.reload()
        // The 400 ms pause keeps the indicator showing briefly even if reload returns immediately.
        delay(400)
        isRefreshing.value = false
    }
}
