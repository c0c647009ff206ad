package com.dalbenia.mobile.feature.auth.validation

/**
 * Accepts a single `@`, a non-empty local part, and a domain with a TLD
 * of >= 2 chars. Trims surrounding whitespace before validating.
 */
object EmailValidation {

    const val FIELD = "email"

    private val EmailRegex = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

    fun validate(raw: String): Validated<String> {
        val trimmed = raw.trim()
        // After trimming, whitespace-only input gets the "required" message instead of the format
        // error.
        if (trimmed.isBlank()) {
            return Validated.Invalid(mapOf(FIELD to "El correo es obligatorio"))
        }
        if (!EmailRegex.matches(trimmed)) {
            return Validated.Invalid(mapOf(FIELD to "Email inválido"))
        }
        return Validated.Valid(trimmed)
    }
}
