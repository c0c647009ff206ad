/*
 * Draws expanding shockwave rings on a Canvas from the shockwave list held in an OrbPressState.
 * The composable converts the orb diameter to pixels and remembers a draw lambda; that lambda
 * reads the time from timeProvider on each draw and passes it, with the list, to drawShockwaves.
 * Each live wave becomes two radial-gradient circles centred on the canvas, a soft halo and a
 * thinner bright ring, and both fade out as progress nears 1. The list is only read here, never
 * changed.
 */
package com.dalbenia.mobile.designsystem.components.orb

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/**
 * Shockwaves + pulse ring. Expanding rings centered on the orb,
 * drawn with a larger radius than the orb itself.
 */
@Composable
fun OrbShockwaves(
    modifier: Modifier,
    pressState: OrbPressState,
    timeProvider: () -> Float,
    auraColor: Color,
    orbDiameter: Dp,
) {
    val density = LocalDensity.current
    val orbPx = with(density) { orbDiameter.toPx() }

    // Keyed on every input, so the lambda is rebuilt only when one of them changes; the time is
    // read inside it, so each draw uses the current value and not the value at composition.
    val drawScope = remember(timeProvider, pressState, orbPx, auraColor) {
        val scope: androidx.compose.ui.graphics.drawscope.DrawScope.() -> Unit = {
            val time = timeProvider()
            drawShockwaves(pressState.shockwaves, time, orbPx, auraColor)
        }
        scope
    }

    Canvas(
        modifier = modifier,
        onDraw = drawScope
    )
}

private fun androidx.compose.ui.graphics.drawscope.DrawScope.drawShockwaves(
    shockwaves: List<OrbShockwave>,
    time: Float,
    orbPx: Float,
    auraColor: Color,
) {
    if (shockwaves.isEmpty()) return

    val cx = size.width / 2f
    val cy = size.height / 2f
    val baseRadius = orbPx / 2f

    shockwaves.forEach { sw ->
        val elapsed = time - sw.startTime
        // Skips waves that have not started or have already ended. This keeps progress in [0, 1)
        // and also skips a zero duration before the division.
        if (elapsed < 0f || elapsed >= sw.duration) return@forEach
        val progress = elapsed / sw.duration

        val charge = sw.charge
        val minRadius = orbPx * 0.3f
        val maxRadius = baseRadius * 3f
        // Example: with orbPx 100 the radius grows from 30 to 150 px; at progress 0.5 easeOutCubic
        // gives 0.875, so the radius is 135.
        val radius = minRadius + (maxRadius - minRadius) * easeOutCubic(progress)
        val prog = (1f - progress).coerceAtLeast(0f)
        // Fades cubically and scales with charge: charge 1 gives 0.6 at progress 0 and 0.075 at
        // progress 0.5.
        val alpha = prog * prog * prog * (0.3f + charge * 0.3f)

        // Efecto 1: Gradient radial con múltiples stops
        drawCircle(
            brush = Brush.radialGradient(
                colorStops = arrayOf(
                    0.0f to Color.Transparent,
                    0.45f to auraColor.copy(alpha = (alpha * 0.2f).coerceAtMost(1f)),
                    0.65f to auraColor.copy(alpha = (alpha * 0.32f).coerceAtMost(1f)),
                    0.82f to auraColor.copy(alpha = (alpha * 0.16f).coerceAtMost(1f)),
                    1f to Color.Transparent
                ),
                center = Offset(cx, cy),
                radius = radius * 1.5f
            ),
            radius = radius * 1.5f,
            center = Offset(cx, cy)
        )

        // Efecto 2: Anillo brillante definido por stops
        val ringRadius = radius * 1.08f
        // The extra factor of prog makes the ring fade faster than the halo.
        val ringAlpha = alpha * prog
        drawCircle(
            brush = Brush.radialGradient(
                colorStops = arrayOf(
                    0.0f to Color.Transparent,
                    0.78f to Color.Transparent,
                    0.86f to auraColor.copy(alpha = (ringAlpha * 0.55f).coerceAtMost(1f)),
                    0.92f to auraColor.copy(alpha = (ringAlpha * 0.85f).coerceAtMost(1f)),
                    0.96f to auraColor.copy(alpha = (ringAlpha * 0.55f).coerceAtMost(1f)),
                    1f to Color.Transparent
                ),
                center = Offset(cx, cy),
                radius = ringRadius
            ),
            radius = ringRadius,
            center = Offset(cx, cy)
        )
    }
}
