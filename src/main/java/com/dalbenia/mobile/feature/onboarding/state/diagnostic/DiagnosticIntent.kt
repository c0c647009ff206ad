package com.dalbenia.mobile.feature.onboarding.state.diagnostic

/** Intents for the diagnostic onboarding flow. */
sealed interface DiagnosticIntent {
    /**
     * Holds an option's value string, not its display label.
     */
    data class SelectOption(val value: String) : DiagnosticIntent
    data object Advance : DiagnosticIntent
    data object Back : DiagnosticIntent
}
