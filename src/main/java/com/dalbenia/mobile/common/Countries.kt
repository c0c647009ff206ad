package com.dalbenia.mobile.common

/**
 * The countries a phone number can be entered for, Peru first. A dial code shared by several
 * countries (+1) stands first for the one listed first.
 */
val COUNTRIES: List<Country> = listOf(
    Country("PE", "Perú", "+51"),
    Country("AR", "Argentina", "+54"),
    Country("BO", "Bolivia", "+591"),
    Country("BR", "Brasil", "+55"),
    Country("CL", "Chile", "+56"),
    Country("CO", "Colombia", "+57"),
    Country("CR", "Costa Rica", "+506"),
    Country("CU", "Cuba", "+53"),
    Country("EC", "Ecuador", "+593"),
    Country("SV", "El Salvador", "+503"),
    Country("ES", "España", "+34"),
    Country("US", "Estados Unidos", "+1"),
    Country("CA", "Canadá", "+1"),
    Country("GT", "Guatemala", "+502"),
    Country("HN", "Honduras", "+504"),
    Country("MX", "México", "+52"),
    Country("NI", "Nicaragua", "+505"),
    Country("PA", "Panamá", "+507"),
    Country("PY", "Paraguay", "+595"),
    Country("DO", "República Dominicana", "+1"),
    Country("UY", "Uruguay", "+598"),
    Country("VE", "Venezuela", "+58"),
    Country("DE", "Alemania", "+49"),
    Country("FR", "Francia", "+33"),
    Country("IT", "Italia", "+39"),
    Country("PT", "Portugal", "+351"),
    Country("GB", "Reino Unido", "+44"),
)

/** Digits a national number has, by dial code; other codes take 6 to 12. */
private val NATIONAL_DIGITS: Map<String, IntRange> = mapOf(
    "+51" to 9..9, "+54" to 10..10, "+591" to 8..8, "+55" to 10..11, "+56" to 9..9,
    "+57" to 10..10, "+506" to 8..8, "+53" to 8..8, "+593" to 8..9, "+503" to 8..8,
    "+34" to 9..9, "+1" to 10..10, "+502" to 8..8, "+504" to 8..8, "+52" to 10..10,
    "+505" to 8..8, "+507" to 7..8, "+595" to 9..9, "+598" to 8..8, "+58" to 10..10,
    "+49" to 10..11, "+33" to 9..9, "+39" to 9..10, "+351" to 9..9, "+44" to 10..10,
)

/**
 * Whether [national] (the number without its dial code; spaces, dots, dashes and brackets allowed)
 * has as many digits as a number of [dialCode] has.
 */
fun phoneNationalValid(dialCode: String, national: String): Boolean {
    val digits = national.filterNot { it in " .-()" }
    if (digits.isEmpty() || !digits.all { it in '0'..'9' }) return false
    return digits.length in (NATIONAL_DIGITS[dialCode.trim()] ?: 6..12)
}

/** The flag emoji of a two-letter ISO country code ("PE" → 🇵🇪): its two regional indicators. */
fun flagEmoji(iso: String): String {
    val code = iso.trim().uppercase()
    if (code.length != 2 || !code.all { it in 'A'..'Z' }) return "\uD83C\uDFF3\uFE0F"
    return code.map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
}
