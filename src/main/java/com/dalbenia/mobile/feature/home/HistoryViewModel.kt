/*
 * Loads XP ledger entries and wallet movements from the repository into one state flow the screen
 * observes, and records which tab is selected.
 */
package com.dalbenia.mobile.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.repository.GamificationRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HistoryViewModel(private val gamification: GamificationRepository) : ViewModel() {

    private val _state = MutableStateFlow(HistoryUiState())
    val state: StateFlow<HistoryUiState> = _state.asStateFlow()

    /**
     * Starts fetching as soon as the view model is created.
     */
    init {
        load()
    }

    fun load() {
        viewModelScope.launch { reload() }
    }

    fun selectTab(tab: HistoryTab) {
        _state.update { it.copy(tab = tab) }
    }

    /**
     * The two fetches run one after the other; a failed fetch leaves that list as it was, and
     * loading turns false either way.
     */
    suspend fun reload() {
        val xpResult = gamification.fetchLedger()
        if (xpResult is AppResult.Success) {
            _state.update { it.copy(xp = xpResult.data) }
        }
        val coins = gamification.fetchWalletMovements()
        if (coins is AppResult.Success) {
            _state.update { it.copy(coins = coins.data) }
        }
        // Only the initial state has loading true, so the first reload is the one that clears it.
        _state.update { it.copy(loading = false) }
    }
}
