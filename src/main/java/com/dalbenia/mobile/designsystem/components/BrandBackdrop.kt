/*
 * Paints a full-size brand backdrop in one Canvas, back to front: an optional solid background, a
 * violet glow at the top-left, a cyan glow past the top-right, then a square grid of thin lines.
 * Each step draws over the ones before it, so the grid sits above the glows.
 */
package com.dalbenia.mobile.designsystem.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.DalbeniaSummit

@Composable
fun DalbeniaBrandBackdrop(
    modifier: Modifier = Modifier,
    fillBackground: Boolean = true,
) {
    Canvas(modifier = modifier) {
        if (fillBackground) {
            drawRect(color = DalbeniaSummit.bg)
        }

        // The glow is centred at 12% of the width and just above the top edge (-2% of the height),
        // with a radius of 70% of the width.
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(DalbeniaSummit.glowViolet, Color.Transparent),
                center = Offset(size.width * 0.12f, -size.height * 0.02f),
                radius = size.width * 0.7f,
            ),
        )

        // This centre sits past the right edge (105% of the width), so only part of this glow
        // shows.
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(DalbeniaSummit.glowCyan, Color.Transparent),
                center = Offset(size.width * 1.05f, size.height * 0.04f),
                radius = size.width * 0.7f,
            ),
        )

        // Lines start one spacing in and stop before the far edge, so none lie on a border: at
        // 138px spacing and 1080px width, vertical lines fall at 138, 276 … 966.
        val spacing = 46.dp.toPx()
        var x = spacing
        while (x < size.width) {
            drawLine(
                color = DalbeniaSummit.gridLine,
                start = Offset(x, 0f),
                end = Offset(x, size.height),
                strokeWidth = 1f,
            )
            x += spacing
        }
        var y = spacing
        while (y < size.height) {
            drawLine(
                color = DalbeniaSummit.gridLine,
                start = Offset(0f, y),
                end = Offset(size.width, y),
                strokeWidth = 1f,
            )
            y += spacing
        }
    }
}
