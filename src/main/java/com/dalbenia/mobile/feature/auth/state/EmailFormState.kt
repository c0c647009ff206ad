package com.dalbenia.mobile.feature.auth.state

/** Form-only state for the Email step (field-scoped errors). */
data class EmailFormState(
    val email: String = "",
    val errors: Map<String, String> = emptyMap(),
)
