/*
 * Dispatches each diagnostic side effect to a callback: Completed runs onCompleted and ExitFlow
 * runs onExit, with no other work done here.
 */
package com.dalbenia.mobile.feature.onboarding.screens.diagnostic

import com.dalbenia.mobile.feature.onboarding.state.diagnostic.DiagnosticSideEffect

private class DiagnosticEffectCollector(
    private val onCompleted: () -> Unit,
    private val onExit: () -> Unit,
) {
    suspend operator fun invoke(effect: DiagnosticSideEffect) {
        when (effect) {
            DiagnosticSideEffect.Completed -> onCompleted()
            DiagnosticSideEffect.ExitFlow -> onExit()
        }
    }
}
