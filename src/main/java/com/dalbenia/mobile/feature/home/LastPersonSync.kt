/*
 * Copies the selected speaker from the events state into lastPerson, so the last choice is kept
 * after the selection becomes null.
 */
package com.dalbenia.mobile.feature.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dalbenia.mobile.domain.model.EventSpeaker

internal class LastPersonSync(
    private val eventosState: State<EventosUiState>,
    private val lastPerson: MutableState<EventSpeaker>
) {
    fun start() {
        val state = eventosState.value
        val selected = state.selectedPerson
        if (selected != null) {
            lastPerson.value = selected
        }
    }
}
