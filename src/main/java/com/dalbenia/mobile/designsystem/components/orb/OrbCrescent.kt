/*
 * Renders a glowing crescent moon into an ARGB bitmap once, so callers can draw the cached image
 * instead of repainting shapes. createCrescent paints a soft-edged disc, then erases a larger,
 * lower circle with DstOut. OrbCrescent carries the bitmap, its pixel side and the reference size
 * it was built from.
 */
package com.dalbenia.mobile.designsystem.components.orb

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageBitmapConfig
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.RadialGradientShader
import kotlin.ranges.coerceAtLeast

data class OrbCrescent(val bitmap: ImageBitmap, val totalSizePx: Int, val refSizePx: Float)

/**
 * Sizes are scaled by density to get pixels. For example, refSizePx 100 at density 2 gives glow 16
 * and extent 40, a side of 100 + 80 + 1 = 181, and then 362 px. coerceAtLeast keeps the bitmap at
 * least 1 px.
 */
fun createCrescent(refSizePx: Float, color: Color, density: Float): OrbCrescent {
    val glowDp = refSizePx * 0.16f
    val glowExtent = glowDp * 2.5f
    val totalSizeDp = (refSizePx + glowExtent * 2f).toInt() + 1
    val totalSizePx = (totalSizeDp * density).toInt().coerceAtLeast(1)

    val bitmap = ImageBitmap(totalSizePx, totalSizePx, ImageBitmapConfig.Argb8888, hasAlpha = true)
    val canvas = Canvas(bitmap)

    val center = totalSizePx / 2f
    val moonR = refSizePx / 2f * density

    // A DstOut hole shifted downwards cuts the disc into a crescent.
    val holeRadius = refSizePx * 1.31f / 2f * density
    val holeOffset = refSizePx * 0.31f * density

    // Glow: solid disc, fading to half alpha at the moon edge and to transparent beyond it.
    val glowWidth = glowDp * density
    /**
     * With moonR 100 and glowWidth 32, the gradient radius is 132. Full colour runs to stop 68/132
     * ≈ 0.52, half alpha falls at the rim at 100/132 ≈ 0.76, and then the glow fades out.
     */
    val glowStart = moonR / (moonR + glowWidth)

    val moonPaint = Paint().apply {
        this.color = color
        isAntiAlias = true
        shader = RadialGradientShader(
            center = Offset(center, center),
            radius = moonR + glowWidth,
            colors = listOf(
                color,
                color,
                color.copy(alpha = 0.5f),
                Color.Transparent,
            ),
            colorStops = listOf(0f, (moonR - glowWidth) / (moonR + glowWidth), glowStart, 1f),
        )
    }
    canvas.drawCircle(Offset(center, center), moonR + glowWidth, moonPaint)

    val cutPaint = Paint().apply {
        this.color = Color.Black
        blendMode = BlendMode.DstOut
        isAntiAlias = true
    }
    /**
     * DstOut clears existing pixels by the opaque source's alpha. Here a 131 px circle, 62 px
     * below centre, leaves only the upper rim.
     */
    canvas.drawCircle(Offset(center, center + holeOffset), holeRadius, cutPaint)

    return OrbCrescent(bitmap, totalSizePx, refSizePx)
}
