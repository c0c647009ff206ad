/*
 * Holds the knowledge graph page's state as a StateFlow and refreshes it from
 * AssistantRepository.fetchGraph on each load call. Every update goes through copy, so a graph
 * already loaded stays in state during a reload and after a failed one.
 */
package com.dalbenia.mobile.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.repository.AssistantRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Loads the user's knowledge graph each time the page is shown ([load]). */
class KnowledgeGraphViewModel(
    private val assistant: AssistantRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(GraphUiState())
    val state: StateFlow<GraphUiState> = _state.asStateFlow()

    fun load() {
        // This runs before the launch, so the page shows loading at once and any earlier failure
        // flag is cleared.
        _state.update { it.copy(loading = true, failed = false) }
        viewModelScope.launch {
            val result = assistant.fetchGraph()
            if (result is AppResult.Success) _state.update { it.copy(loading = false, graph = result.data) }
            if (result is AppResult.Failure) _state.update { it.copy(loading = false, failed = true) }
        }
    }
}
