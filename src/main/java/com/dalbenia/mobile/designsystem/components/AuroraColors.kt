package com.dalbenia.mobile.designsystem.components

import androidx.compose.ui.graphics.Color

/**
 * Three colours plus speed and amplitude multipliers for the aurora.
 */
data class AuroraColors(
    val color1: Color,
    val color2: Color,
    val color3: Color,
    val speed: Float = 1f,
    val amplitude: Float = 1f,
)
