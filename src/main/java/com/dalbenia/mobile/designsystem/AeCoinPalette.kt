package com.dalbenia.mobile.designsystem

import androidx.compose.ui.graphics.Color

/**
 * The AE coin micro-palette: the colors of the app's currency and its "coin up" variant.
 * Used by the coin UI (balance, coin orb, +AE flourishes, coin-up banner) instead of hex literals.
 */
object AeCoinPalette {
    /** The coin, flat. */
    val Coin = Color(0xFFE0A018)

    /** The coin's warm mid-tone (orb gradient). */
    val Coin2 = Color(0xFFF2B937)

    /** The coin's highlight / glow. */
    val CoinSoft = Color(0xFFFBF1D9)

    /** Deep ink for the coin-up banner "AE" label, sitting on the amber. */
    val CoinInk = Color(0xFF8A5E07)

    /** The coin-up banner's ink surface. */
    val BannerInk = Color(0xFF14182A)
}
