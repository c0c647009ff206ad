/*
 * Collects the RutaViewModel's side effects into a RutaConfettiCollector that toggles the shared
 * confettiOn flag.
 */
package com.dalbenia.mobile.feature.home

import androidx.compose.runtime.MutableState

internal class RutaSideEffectCollector(
    private val rutaViewModel: RutaViewModel,
    private val confettiOn: MutableState<Boolean>
) {
    suspend fun start() {
        rutaViewModel.sideEffects.collect(RutaConfettiCollector(confettiOn))
    }
}
