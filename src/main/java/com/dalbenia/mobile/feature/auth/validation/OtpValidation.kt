/*
 * Checks a one-time code for exact length first and then digits only, and returns the raw input
 * untrimmed.
 */
package com.dalbenia.mobile.feature.auth.validation

object OtpValidation {

    const val Length = 6
    const val FIELD = "code"

    private val OnlyDigits = Regex("^\\d+$")

    fun validate(raw: String): Validated<String> {
        if (raw.length != Length) return Validated.Invalid(mapOf(FIELD to "El código debe tener $Length dígitos"))
        // "12345a" passes the length check, then fails here.
        if (!OnlyDigits.matches(raw)) return Validated.Invalid(mapOf(FIELD to "Solo dígitos"))
        return Validated.Valid(raw)
    }
}
