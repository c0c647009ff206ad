/*
 * Immutable registration form input, with error messages keyed by field name and a password-mode
 * flag.
 */
package com.dalbenia.mobile.feature.auth.state

data class RegisterFormState(
    val firstName: String = "",
    val lastName: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val errors: Map<String, String> = emptyMap(),
    val passwordMode: Boolean = false,
)
