/*
 * Draws a one-off confetti burst whenever running turns true. A fresh particle list is built from
 * a new random seed, and a frame loop keyed on running writes the milliseconds since its first
 * frame into state that the Canvas reads, so each frame redraws. Each particle is visible only
 * between its delay and delay plus duration, with position and rotation eased and alpha fading
 * linearly. When running is false the list is empty and nothing is drawn.
 */
package com.dalbenia.mobile.designsystem.components.reward

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import kotlin.random.Random

/**
 * Particle i takes color i mod 6, so the default 26 particles repeat the palette.
 */
private val CONFETTI_COLORS = listOf(
    Color(0xFF7C5CFF),
    Color(0xFFA78BFA),
    Color(0xFF31D5FF),
    Color(0xFFE0A018),
    Color(0xFF22A565),
    Color(0xFFDD6B7E),
)

/**
 * Front-loads motion so particles move and spin fast at first, then settle; alpha uses the raw,
 * uneased progress.
 */
private val ConfettiEasing = CubicBezierEasing(0.2f, 0.6f, 0.4f, 1.0f)

// Particle parameters are drawn from a seeded generator; colors cycle through the palette.
private fun buildParticles(count: Int, seed: Long, density: Float): List<ConfettiParticle> {
    val random = Random(seed)
    return List(count) { i ->
        val widthPx = (random.nextFloat() * 6f + 6f) * density
        // Ranges in dp before density scaling: start x at 15 to 85 percent of canvas width, drift
        // ±90, fall 320 to 540, width 6 to 12, height 0.5 to 1.5 times width.
        val startXFraction = 0.15f + random.nextFloat() * 0.7f
        val driftPx = (random.nextFloat() - 0.5f) * 180f * density
        val fallPx = (random.nextFloat() * 220f + 320f) * density
        val heightPx = (random.nextFloat() + 0.5f) * widthPx
        val rotFrom = random.nextFloat() * 360f
        val spinBase = random.nextFloat() * 360f
        // Net spin rotTo minus rotFrom falls between about -720 and 720 degrees.
        val rotTo = (random.nextFloat() - 0.5f) * 720f + spinBase
        val durationMs = 1100f + random.nextFloat() * 700f
        // The latest particle ends by 250 + 1800 = 2050 ms; after that nothing is drawn, though
        // the frame loop keeps running.
        val delayMs = 250f * random.nextFloat()
        ConfettiParticle(
            startXFraction,
            driftPx,
            fallPx,
            widthPx,
            heightPx,
            rotFrom,
            rotTo,
            durationMs,
            delayMs,
            CONFETTI_COLORS[i % CONFETTI_COLORS.size],
        )
    }
}

/**
 * Confetti burst. Particles fall from the status-bar bottom with a randomized horizontal drift,
 * a rotation and a final fade-out, all driven by a single frame timer.
 */
@Composable
fun Confetti(
    running: Boolean,
    modifier: Modifier = Modifier,
    particleCount: Int = 26,
) {
    val density = LocalDensity.current.density
    // Status bar height in pixels, read during composition.
    val statusBarHeightPx = WindowInsets.statusBars.getTop(LocalDensity.current)

    // Keyed on density too, so pixel sizes are rebuilt if density changes.
    val particles = remember(running, particleCount, density) {
        if (running) buildParticles(particleCount, Random.nextLong(), density) else emptyList()
    }

    // Keyed on running so elapsed time restarts at 0 on each new burst.
    var elapsedMs by remember(running) { mutableFloatStateOf(0f) }

    LaunchedEffect(running) {
        if (!running) return@LaunchedEffect
        var isFirst = true
        var originMs = 0L
        while (true) {
            withInfiniteAnimationFrameNanos { nanos ->
                val ms = nanos / 1_000_000
                // The first frame becomes the origin, so elapsed time starts at 0 whatever the
                // frame clock's base.
                if (isFirst) {
                    originMs = ms
                    isFirst = false
                }
                elapsedMs = (ms - originMs).toFloat()
            }
        }
    }

    Canvas(modifier.clipToBounds()) {
        if (particles.isEmpty()) return@Canvas
        particles.forEach { p ->
            val t = elapsedMs - p.delayMs
            // Example: delay 100 and duration 1500 draw the particle from 100 to 1600 ms.
            if (t < 0f || t > p.durationMs) return@forEach

            // Example: t 750 of 1500 gives progress 0.5 and alpha 0.5.
            val progress = (t / p.durationMs).coerceIn(0f, 1f)
            val eased = ConfettiEasing.transform(progress)

            val px = size.width * p.startXFraction + p.driftPx * eased
            // Particle origin sits at the status-bar bottom so they fall onto visible content.
            val baseY = statusBarHeightPx
            val py = baseY + p.fallPx * eased
            val alpha = (1f - progress).coerceIn(0f, 1f)
            val rotZ = p.rotFrom + (p.rotTo - p.rotFrom) * eased

            val savedSize = drawContext.size
            // Save and restore keep each particle's rotation from carrying over to the next one.
            drawContext.canvas.save()
            try {
                // Rotate around the particle center.
                drawContext.transform.rotate(rotZ, Offset(px, py))
                drawRect(
                    color = p.color.copy(alpha = alpha),
                    topLeft = Offset(px - p.widthPx / 2f, py - p.heightPx / 2f),
                    size = Size(p.widthPx, p.heightPx),
                )
            } finally {
                drawContext.canvas.restore()
                drawContext.size = savedSize
            }
        }
    }
}
