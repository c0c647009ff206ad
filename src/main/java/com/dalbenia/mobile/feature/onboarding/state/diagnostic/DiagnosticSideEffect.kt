package com.dalbenia.mobile.feature.onboarding.state.diagnostic

/** One-shot effects of the diagnostic flow. */
sealed interface DiagnosticSideEffect {
    /** User completed the diagnostic. */
    data object Completed : DiagnosticSideEffect

    /** Leave the diagnostic flow. */
    data object ExitFlow : DiagnosticSideEffect
}
