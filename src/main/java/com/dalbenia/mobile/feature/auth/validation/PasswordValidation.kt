/*
 * Validates a password and its confirmation, and separately scores its strength from five
 * independent checks. validate and confirm return Validated results keyed by field id. strength
 * collects the met Requirement values into a set, whose size becomes Strength.score, and Strength
 * maps that score to a label. Validation never uses the character-class regexes.
 */
package com.dalbenia.mobile.feature.auth.validation

/**
 * Enforces length and confirmation; character classes only feed the
 * strength indicator.
 */
object PasswordValidation {

    const val MinLength = 8
    const val MaxLength = 128

    const val FIELD = "password"

    private val Lower = Regex("[a-z]")
    private val Upper = Regex("[A-Z]")
    private val Digit = Regex("[0-9]")
    private val Special = Regex("[!@#\$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>/?]")

    fun validate(raw: String): Validated<String> {
        // A whitespace-only password is rejected here as blank rather than by the length rules.
        if (raw.isBlank()) return Validated.Invalid(mapOf(FIELD to "La contraseña es obligatoria"))
        if (raw.length < MinLength) return Validated.Invalid(mapOf(FIELD to "Mínimo $MinLength caracteres"))
        if (raw.length > MaxLength) return Validated.Invalid(mapOf(FIELD to "Máximo $MaxLength caracteres"))
        return Validated.Valid(raw)
    }

    fun confirm(
        password: String,
        confirmation: String,
    ): Validated<Pair<String, String>> {
        val raw = validate(password)
        // Password errors return before the comparison, so a short password never produces the
        // mismatch error.
        if (raw is Validated.Invalid) return raw
        if (confirmation != password) {
            return Validated.Invalid(mapOf("confirmPassword" to "Las contraseñas no coinciden"))
        }
        return Validated.Valid(password to confirmation)
    }

    /** Strength indicator used by the UI -- 0..5. */
    fun strength(raw: String): Strength {
        // Example: "abcdefG1" meets Length, Lowercase, Uppercase and Digit, so its score is 4
        // ("Fuerte").
        val met = buildSet {
            if (raw.length >= MinLength) add(Requirement.Length)
            if (Lower.containsMatchIn(raw)) add(Requirement.Lowercase)
            if (Upper.containsMatchIn(raw)) add(Requirement.Uppercase)
            if (Digit.containsMatchIn(raw)) add(Requirement.Digit)
            // Only the listed ASCII punctuation counts, so spaces or accented letters add nothing
            // to the score.
            if (Special.containsMatchIn(raw)) add(Requirement.Special)
        }
        return Strength(score = met.size, met = met)
    }

    enum class Requirement(val label: String) {
        Length("Al menos $MinLength caracteres"),
        Lowercase("Al menos 1 letra minúscula"),
        Uppercase("Al menos 1 letra mayúscula"),
        Digit("Al menos 1 número"),
        Special("Al menos 1 carácter especial"),
    }

    data class Strength(val score: Int, val met: Set<Requirement>) {
        /**
         * else covers 5, the highest score, because the set holds at most five requirements.
         */
        val label: String = when (score) {
            0 -> "Ingresa una contraseña"
            1 -> "Muy débil"
            2 -> "Débil"
            3 -> "Moderada"
            4 -> "Fuerte"
            else -> "Muy segura"
        }
    }
}
