package com.dalbenia.mobile.designsystem.components.internal

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws the aurora as three soft radial glows, one per colour. [form] moves the glows (scaled by
 * [amplitude]); [colorFlow] drifts each glow toward the next colour by up to [blend].
 */
@Composable
internal fun AuroraShaderBox(
    form: Float,
    colorFlow: Float,
    amplitude: Float,
    blend: Float,
    color1: Color,
    color2: Color,
    color3: Color,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier) {
        val colors = listOf(color1, color2, color3)
        colors.forEachIndexed { i, color ->
            val phase = form + i * 2.1f
            val mix = blend * (0.5f + 0.5f * sin(colorFlow + i * 1.3f))
            val center = Offset(
                size.width * (0.2f + 0.3f * i + 0.15f * amplitude * sin(phase * 0.7f)),
                size.height * (0.25f + 0.15f * amplitude * cos(phase * 0.5f)),
            )
            drawRect(
                Brush.radialGradient(
                    listOf(lerp(color, colors[(i + 1) % 3], mix), Color.Transparent),
                    center = center,
                    radius = size.maxDimension * 0.6f,
                ),
            )
        }
    }
}
