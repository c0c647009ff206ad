/*
 * Holds one entered code plus error messages keyed by field name.
 */
package com.dalbenia.mobile.feature.auth.state

data class VerifyFormState(
    val code: String = "",
    val errors: Map<String, String> = emptyMap(),
)
