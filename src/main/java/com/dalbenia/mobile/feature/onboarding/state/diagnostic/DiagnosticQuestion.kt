package com.dalbenia.mobile.feature.onboarding.state.diagnostic

/** A diagnostic question. */
data class DiagnosticQuestion(
    val id: String,
    val eyebrow: String,
    val question: String,
    val sub: String,
    val multi: Boolean = false,
    val options: List<DiagnosticOption>,
)
