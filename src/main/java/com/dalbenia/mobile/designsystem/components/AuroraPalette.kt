/*
 * Holds the aurora's three colours with its speed and amplitude multipliers.
 */
package com.dalbenia.mobile.designsystem.components

import androidx.compose.ui.graphics.Color

internal data class AuroraPalette(
    val color1: Color,
    val color2: Color,
    val color3: Color,
    val speed: Float,
    val amplitude: Float,
)
