package com.dalbenia.mobile.designsystem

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
