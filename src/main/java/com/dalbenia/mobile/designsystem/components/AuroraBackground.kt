package com.dalbenia.mobile.designsystem.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.withInfiniteAnimationFrameMillis
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer

import com.dalbenia.mobile.designsystem.DalbeniaBrand
import com.dalbenia.mobile.designsystem.components.internal.AuroraShaderBox

private const val AuroraBlend = 0.5f
/**
 * Shared by the colour, amplitude and speed animations so that all of them finish together.
 */
private const val MoodTransitionMs = 600

/**
 * Ambient aurora background: three tints rendered by [AuroraShaderBox] behind content.
 *
 * [mood] drives the palette via [paletteFor] unless [colors] overrides it; the tints, amplitude
 * and speed are animated so a mood flip eases instead of snapping. [colorFlow] is a multiplier
 * for the colour noise clock; the shape clock always follows the palette speed.
 */
@Composable
fun AuroraBackground(
    mood: AuroraMood = AuroraMood.Default,
    modifier: Modifier = Modifier,
    /** Fade mask strength handed to [AuroraFadeMask], clamped to 0..1. */
    fadeMaskFraction: Float = 0.4f,
    /** Whole artwork opacity, clamped to 0..1. */
    intensity: Float = 0.4f,
    /**
     * Multiplier for color-source motion only. The shape/form clock always runs at the palette
     * speed. At 0 the colour clock stays still.
     */
    colorFlow: Float = 0f,
    colors: AuroraColors? = null,
) {
    // A non-null colors replaces the mood palette entirely, so mood changes have no visible effect
    // while it is set.
    val p = colors?.toPalette() ?: paletteFor(mood)

    // Ease colour and motion transitions over a mood change.
    val fade = tween<Color>(durationMillis = MoodTransitionMs, easing = LinearEasing)
    // If the target changes mid-transition, the animation continues from the current tint rather
    // than jumping to the old target.
    val o1 by animateColorAsState(p.color1, fade, label = "aurora-c1")
    val o2 by animateColorAsState(p.color2, fade, label = "aurora-c2")
    val o3 by animateColorAsState(p.color3, fade, label = "aurora-c3")
    val amplitude by animateFloatAsState(
        targetValue = p.amplitude,
        animationSpec = tween(durationMillis = MoodTransitionMs, easing = LinearEasing),
        label = "aurora-amp",
    )
    val speed by animateFloatAsState(
        targetValue = p.speed,
        animationSpec = tween(durationMillis = MoodTransitionMs, easing = LinearEasing),
        label = "aurora-speed",
    )

    // One frame clock feeds the shader's phase. We accumulate speed × elapsed, so when `speed`
    // changes (mood flip) only the RATE changes — the phase is continuous and the motion never
    // snaps.
    var t by remember { mutableStateOf(0f) }
    // With the default colorFlow of 0 this stays at 0, so the colour noise never moves.
    var colorT by remember { mutableStateOf(0f) }
    // Read through rememberUpdatedState so the Unit-keyed effect sees a new colorFlow without
    // restarting, which would reset lastMillis and skip a frame.
    val currentColorFlowRate by rememberUpdatedState(colorFlow)
    LaunchedEffect(Unit) {
        // A lastMillis of 0 means no frame has been seen yet, so the first frame adds dt = 0
        // instead of the whole frame timestamp, which would throw the phase far ahead.
        var lastMillis = 0L
        while (true) {
            withInfiniteAnimationFrameMillis { frameMillis ->
                val dt = if (lastMillis == 0L) 0f else (frameMillis - lastMillis) / 1000f
                lastMillis = frameMillis
                // speed is the animated value, read fresh every frame; at 1.2 and a 16 ms frame, t
                // grows by 0.0192.
                t += dt * speed
                colorT += dt * currentColorFlowRate
            }
        }
    }

    // The fade mask lets the aurora wash into the surface rather than end in a hard edge.
    val fadeMask = remember { AuroraFadeMask() }
    Box(
        modifier = modifier
            .alpha(intensity.coerceIn(0f, 1f))
            // Route the children into an offscreen layer so DstIn can erase only the artwork,
            // not whatever is already behind the background.
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .drawWithContent {
                // Content must be drawn first: DstIn keeps the existing pixels only where the mask
                // is opaque, so drawing the mask first would erase nothing.
                drawContent()
                drawRect(
                    brush = fadeMask.brush(
                        size.height,
                        fadeMaskFraction.coerceIn(0f, 1f),
                    ),
                    blendMode = BlendMode.DstIn,
                )
            },
    ) {
        AuroraShaderBox(
            form = t,
            colorFlow = colorT,
            amplitude = amplitude,
            blend = AuroraBlend,
            color1 = o1,
            color2 = o2,
            color3 = o3,
            modifier = Modifier.fillMaxSize(),
        )
    }
}

private fun AuroraColors.toPalette() = AuroraPalette(
    color1 = color1,
    color2 = color2,
    color3 = color3,
    speed = speed,
    amplitude = amplitude,
)

private fun paletteFor(mood: AuroraMood): AuroraPalette = when (mood) {
    AuroraMood.Default -> AuroraPalette(
        color1 = DalbeniaBrand.IndigoCore,
        color2 = Color(0xFF0ABCC0),
        color3 = DalbeniaBrand.IndigoCore,
        speed = 1.2f,
        amplitude = 1f,
    )
    AuroraMood.Loading -> AuroraPalette(
        color1 = Color(0xFF3828AF),
        color2 = DalbeniaBrand.IndigoCore,
        color3 = Color(0xFF3828AF),
        speed = 0.4f,
        amplitude = 0.7f,
    )
    AuroraMood.Success -> AuroraPalette(
        color1 = Color(0xFF0A8B8E),
        color2 = Color(0xFF17E9EC),
        color3 = Color(0xFF0A8B8E),
        speed = 0.8f,
        amplitude = 1f,
    )
    AuroraMood.Error -> AuroraPalette(
        color1 = Color(0xFF991B1B),
        color2 = Color(0xFFEF4444),
        color3 = Color(0xFF7F1D1D),
        speed = 2f,
        amplitude = 1.4f,
    )
}
