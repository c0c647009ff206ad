/*
 * Loads networking matches from the repository into one state flow that the UI observes. Load and
 * Refresh run the same load. It first marks the state as loading and clears the failure flag. On
 * success it stores the matches sorted by score, highest first; on failure it logs a warning and
 * sets the failed flag.
 */
package com.dalbenia.mobile.feature.home.networking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.domain.repository.NetworkingRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Carga los matches de networking y los ordena por puntuación descendente.
 */
class NetworkingMatchViewModel(
    private val networking: NetworkingRepository,
    private val logger: KmpLogger,
) : ViewModel() {
    private val _state = MutableStateFlow(NetworkingMatchUiState())
    val state: StateFlow<NetworkingMatchUiState> = _state.asStateFlow()

    fun onIntent(intent: NetworkingMatchIntent) {
        when (intent) {
            NetworkingMatchIntent.Load, NetworkingMatchIntent.Refresh -> loadMatches()
        }
    }

    private fun loadMatches() {
        // This runs before the coroutine launches, so the UI sees loading at once; any existing
        // matches stay in place while reloading.
        _state.update { it.copy(loading = true, failed = false) }
        viewModelScope.launch {
            when (val r = networking.match()) {
                is AppResult.Success ->
                    _state.update {
                        // The sort is stable, so equal scores keep the repository's order; for
                        // example, scores 3, 9, 5 become 9, 5, 3.
                        it.copy(loading = false, failed = false,
                            matches = r.data.sortedByDescending { m -> m.score })
                    }
                is AppResult.Failure -> {
                    logger.warn("No se pudieron cargar los matches: ${r.error}",
                        tag = TAG)
                    // Matches are not reset here, so the last successful list stays in the state
                    // next to the failed flag.
                    _state.update { it.copy(loading = false, failed = true) }
                }
            }
        }
    }

    private companion object { const val TAG = "NetworkingMatchViewModel" }
}
