package com.dalbenia.mobile.feature.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class RutaConfettiCollector(
    private val confettiOn: MutableState<Boolean>
) : FlowCollector<RutaSideEffect> {
    override suspend fun emit(value: RutaSideEffect) {
        // Show confetti for a short while after a cluster is completed
        if (value is RutaSideEffect.ClusterCompleted) {
            confettiOn.value = true
            // This suspends the collector, so the next side effect waits until the 2200 ms pass.
            delay(2200)
            confettiOn.value = false
        }
    }
}
