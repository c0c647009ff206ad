package com.dalbenia.mobile.feature.onboarding.state.diagnostic

/** One answer choice. */
data class DiagnosticOption(
    val value: String,
    val label: String,
    val sub: String,
    val icon: DiagnosticIcon,
)
