package com.dalbenia.mobile.feature.auth.state

/** Form-only state for the Login step (password entry). */
data class LoginFormState(
    val password: String = "",
    val errors: Map<String, String> = emptyMap(),
)
