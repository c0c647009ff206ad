/*
 * Holds one particle's fixed motion, size, timing and color, chosen once when the burst starts and
 * read every frame.
 */
package com.dalbenia.mobile.designsystem.components.reward

import androidx.compose.ui.graphics.Color

internal data class ConfettiParticle(
    val startXFraction: Float,
    val driftPx: Float,
    val fallPx: Float,
    val widthPx: Float,
    val heightPx: Float,
    val rotFrom: Float,
    val rotTo: Float,
    val durationMs: Float,
    val delayMs: Float,
    val color: Color,
)
