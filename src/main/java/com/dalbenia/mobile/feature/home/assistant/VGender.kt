package com.dalbenia.mobile.feature.home.assistant

/**
 * label holds the Spanish plural word; symbol is the matching sign.
 */
enum class VGender(val label: String, val symbol: String) {
    F("Femeninas", "♀"),
    M("Masculinas", "♂"),
}
