/*
 * Holds the semantic color roles, a fixed light and dark palette, a composition local that carries
 * the active palette, and a mapping onto a Material3 ColorScheme. Both palettes pass their colors
 * by position, so each value lands on the constructor parameter in the same order. For example,
 * the third value is `danger` and the seventh is `bg`. Reordering or inserting a field therefore
 * silently shifts every color after it.
 */
package com.dalbenia.mobile.designsystem

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/** The semantic color roles. */
data class DalbeniaColors(
    val brandPrimary: Color,
    val brandGreen: Color,
    val danger: Color,
    val dangerSubtle: Color,
    val success: Color,
    val successSubtle: Color,
    val bg: Color,
    val surface: Color,
    val surfaceHover: Color,
    val surfaceActive: Color,
    val border: Color,
    val borderSubtle: Color,
    val onBrand: Color,
    val onSurface: Color,
    val onSurfaceMuted: Color,
)

// Light palette
val DalbeniaLightColors = DalbeniaColors(
    Color(0xFF4F39F6),
    Color(0xFF33B87A),
    Color(0xFFEF4444),
    Color(0xFFFEE2E2),
    Color(0xFF33B87A),
    Color(0xFFC0E9D6),
    Color(0xFFFFFFFF),
    Color(0xFFFAFAFD),
    Color(0xFFF7F6FC),
    Color(0xFFEEEDFA),
    Color(0xFFE4E2ED),
    Color(0xFFEEEDF5),
    Color(0xFFFFFFFF),
    Color(0xFF0C0630),
    Color(0xFF666079),
)

// Dark palette
val DalbeniaDarkColors = DalbeniaColors(
    Color(0xFF6B5BF7),
    Color(0xFF5CC695),
    Color(0xFFF87171),
    Color(0xFF7F1D1D),
    Color(0xFF5CC695),
    Color(0xFF154D33),
    Color(0xFF0C0630),
    Color(0xFF16122B),
    Color(0xFF1E1938),
    Color(0xFF262044),
    Color(0xFF2A2640),
    Color(0xFF1E1938),
    Color(0xFFFFFFFF),
    Color(0xFFFAFAFD),
    Color(0xFFA8A2BD),
)

/**
 * Uses `compositionLocalOf`, so only the readers of the value recompose when a provider supplies a
 * different palette.
 */
val LocalDalbeniaColors = compositionLocalOf<DalbeniaColors> {
    /**
     * Has no default palette: reading the local without a provider above it throws an
     * IllegalStateException, and so does reading `Dalbenia.colors`.
     */
    error("DalbeniaColors not provided. Wrap your content in DalbeniaTheme { }.")
}

// Bridge to Material3 color scheme.
fun DalbeniaColors.toMaterialColorScheme(darkTheme: Boolean): ColorScheme {
    // Both branches map the roles the same way, with `onBrand` serving `onPrimary`, `onSecondary`
    // and `onError`. Only the base scheme differs, so roles not listed here, such as `tertiary`,
    // keep the dark or light Material defaults. `darkTheme` is not checked against the receiver,
    // so the caller must pass the matching palette.
    return if (darkTheme) darkColorScheme(
        primary             = brandPrimary,
        onPrimary           = onBrand,
        secondary           = brandGreen,
        onSecondary         = onBrand,
        background          = bg,
        onBackground        = onSurface,
        surface             = surface,
        onSurface           = onSurface,
        surfaceVariant      = surfaceHover,
        onSurfaceVariant    = onSurfaceMuted,
        outline             = border,
        outlineVariant      = borderSubtle,
        error               = danger,
        onError             = onBrand,
        errorContainer      = dangerSubtle,
        onErrorContainer    = onSurface,
    ) else lightColorScheme(
        primary             = brandPrimary,
        onPrimary           = onBrand,
        secondary           = brandGreen,
        onSecondary         = onBrand,
        background          = bg,
        onBackground        = onSurface,
        surface             = surface,
        onSurface           = onSurface,
        surfaceVariant      = surfaceHover,
        onSurfaceVariant    = onSurfaceMuted,
        outline             = border,
        outlineVariant      = borderSubtle,
        error               = danger,
        onError             = onBrand,
        errorContainer      = dangerSubtle,
        onErrorContainer    = onSurface,
    )
}
