package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.runtime.MutableState

/**
 * Turns off follow mode as soon as the user starts dragging the list.
 */
private class DragStartCollector(
    private val followActive: MutableState<Boolean>,
) : kotlinx.coroutines.flow.FlowCollector<androidx.compose.foundation.interaction.Interaction> {
    override suspend fun emit(value: androidx.compose.foundation.interaction.Interaction) {
        // Only a drag start disables follow mode; stops, cancels and other interactions never
        // re-enable it.
        if (value is androidx.compose.foundation.interaction.DragInteraction.Start) {
            followActive.value = false
        }
    }
}
