package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Same as the fade's top stop; the gradient blends from this colour to transparent.
 */
private val PageBg = Color(0xFFFAF9FE)

/**
 * Opaque at the top, clear at the bottom; alpha falls 1 → 0.92 → 0.55 → 0.20 → 0 across the
 * height.
 */
@Composable
fun TopDissolve(height: Dp, modifier: Modifier) {
    Box(
        modifier
            .fillMaxWidth()
            .height(height)
            .background(
                Brush.verticalGradient(
                    colorStops = arrayOf(
                        0f to PageBg,
                        0.30f to PageBg.copy(alpha = 0.92f),
                        0.60f to PageBg.copy(alpha = 0.55f),
                        0.82f to PageBg.copy(alpha = 0.20f),
                        1f to PageBg.copy(alpha = 0f),
                    ),
                ),
            ),
    )
}
