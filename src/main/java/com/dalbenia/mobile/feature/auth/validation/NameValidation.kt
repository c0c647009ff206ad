package com.dalbenia.mobile.feature.auth.validation

/**
 * Length rules only -- no character whitelist, so accents, dashes, and
 * apostrophes are valid as long as the trimmed length sits in range.
 */
object NameValidation {

    const val MinLength = 2
    const val MaxFirstLength = 50
    const val MaxLastLength = 100

    const val FIELD_FIRST = "firstName"
    const val FIELD_LAST = "lastName"

    /**
     * First names allow up to 50 chars and last names up to 100. Both need at least 2.
     */
    fun validateFirst(raw: String): Validated<String> = validate(raw, MaxFirstLength, FIELD_FIRST)

    fun validateLast(raw: String): Validated<String> = validate(raw, MaxLastLength, FIELD_LAST)

    private fun validate(raw: String, maxLength: Int, field: String): Validated<String> {
        val trimmed = raw.trim()
        // Length counts UTF-16 chars after trimming. For example, " A " is 1 char and fails the
        // minimum of 2.
        if (trimmed.length < MinLength) return Validated.Invalid(mapOf(field to "Mínimo $MinLength caracteres"))
        if (trimmed.length > maxLength) return Validated.Invalid(mapOf(field to "Máximo $maxLength caracteres"))
        return Validated.Valid(trimmed)
    }
}
