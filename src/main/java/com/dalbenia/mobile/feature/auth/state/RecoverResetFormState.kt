package com.dalbenia.mobile.feature.auth.state

/** Form-only state for the forgot-password reset step. */
data class RecoverResetFormState(
    val newPassword: String = "",
    val confirmPassword: String = "",
    val errors: Map<String, String> = emptyMap(),
)
