package com.dalbenia.mobile.feature.home.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.withInfiniteAnimationFrameMillis
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

/** Springy press scale: ~0.97 while pressed, spring back with slight
 *  overshoot on release. Draw-layer only — never triggers a re-layout. */
@Composable
fun Modifier.pressScale(
    interactionSource: InteractionSource,
    pressedScale: Float = 0.97f,
): Modifier {
    val pressed by interactionSource.collectIsPressedAsState()
    // Damping 0.5 is underdamped, so on release the scale overshoots past 1 before settling.
    val scale by animateFloatAsState(
        targetValue = if (pressed) pressedScale else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
        label = "press-scale",
    )
    return graphicsLayer {
        scaleX = scale
        scaleY = scale
    }
}

/**
 * A single normalized phase `[0,1)` that loops forever, advancing once every
 * [periodMs] milliseconds.
 */
@Composable
fun rememberSheenPhase(periodMs: Float = 3200f): State<Float> {
    val phase = remember { mutableFloatStateOf(0f) }
    LaunchedEffect(periodMs) {
        while (true) {
            // Phase tracks absolute frame time, not effect start: frame 4800 ms with period 3200
            // gives 1600/3200 = 0.5.
            withInfiniteAnimationFrameMillis { frame ->
                phase.floatValue = (frame % periodMs) / periodMs
            }
        }
    }
    return phase
}

/**
 * Subtle one-shot pulse of [durationMs] that flashes once [filled] becomes
 * true, then decays to 0. Returns 0f the rest of the time.
 */
@Composable
fun rememberFinishPulse(filled: Boolean, durationMs: Float = 700f): Float {
    // -1 marks that no pulse has started yet, so 0f is returned.
    val origin = remember { mutableFloatStateOf(-1f) }
    val now = remember { mutableFloatStateOf(0f) }
    LaunchedEffect(filled) {
        // Going false cancels the loop and clears origin; only a new true restarts timing.
        if (!filled) { origin.floatValue = -1f; return@LaunchedEffect }
        var first = true
        var originMs = 0L
        while (true) {
            withInfiniteAnimationFrameMillis { frame ->
                if (first) { originMs = frame; origin.floatValue = 0f; first = false }
                now.floatValue = (frame - originMs).toFloat()
            }
        }
    }
    if (origin.floatValue < 0f) return 0f
    val elapsed = now.floatValue - origin.floatValue
    // With 700 ms, elapsed 350 gives p 0.5 and sin(0.5π) = 1, the peak.
    val p = (elapsed / durationMs).coerceIn(0f, 1f)
    if (p >= 1f) return 0f
    // One smooth flash that rises and falls.
    return kotlin.math.sin(p * Math.PI).toFloat()
}
