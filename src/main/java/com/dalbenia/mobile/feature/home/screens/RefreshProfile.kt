/*
 * Reloads the profile and keeps the refreshing flag true for the reload call plus 500 ms.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.runtime.MutableState

import com.dalbenia.mobile.feature.home.ProfileViewModel

import kotlinx.coroutines.delay

internal suspend fun refreshProfile(
    viewModel: ProfileViewModel,
    isRefreshing: MutableState<Boolean>,
) {
    isRefreshing.value = true
    viewModel.reload()
    // Keeps the flag true for at least 500 ms after reload returns.
    delay(500)
    isRefreshing.value = false
}
