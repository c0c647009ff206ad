package com.dalbenia.mobile.designsystem

import androidx.compose.ui.graphics.Color

/**
 * The Summit palette: the fixed light colours of the home, events and onboarding screens. Like
 * [DalbeniaBrand], these ignore any provided theme.
 */
object DalbeniaSummit {
    val bg = DalbeniaLightColors.bg
    val surface = DalbeniaLightColors.surface
    val border = DalbeniaLightColors.border
    val borderStrong = Color(0xFFCFCBDD)
    val trackBg = DalbeniaLightColors.borderSubtle
    val gridLine = DalbeniaBrand.IndigoCore.copy(alpha = 0.05f)

    val primary = DalbeniaBrand.IndigoCore
    val primaryStrong = Color(0xFF3828AF)
    val primarySoft = DalbeniaLightColors.surfaceActive
    val primaryInk = DalbeniaBrand.Deep
    val secondary = DalbeniaBrand.IndigoBright
    val accent = Color(0xFFEC5B8A)

    val textPrimary = DalbeniaLightColors.onSurface
    val textSecondary = DalbeniaLightColors.onSurfaceMuted
    val textFaint = DalbeniaDarkColors.onSurfaceMuted

    val success = DalbeniaLightColors.success
    val successSoft = DalbeniaLightColors.successSubtle
    val danger = DalbeniaLightColors.danger

    val glowViolet = DalbeniaBrand.IndigoBright.copy(alpha = 0.22f)
    val glowCyan = Color(0xFF0ABCC0).copy(alpha = 0.16f)

    /** Brand gradient, dark to light. */
    val brandStops = listOf(primaryStrong, primary, secondary)
}
