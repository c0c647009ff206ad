package com.dalbenia.mobile.designsystem.components.orb

import androidx.compose.animation.core.withInfiniteAnimationFrameMillis
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalbenia.mobile.designsystem.components.orb.internal.VoiceOrbParams
import com.dalbenia.mobile.designsystem.components.orb.internal.VoiceOrbShaderBox
import kotlin.math.sin

/**
 * Renders the orb shader at a reduced resolution and scales it back up. The frame clock and the
 * glow are driven from here, so the orb recomposes on every frame.
 */
@Composable
fun VoiceOrb(
    modifier: Modifier = Modifier,
    size: Dp = 300.dp,
    /** 0 → 1: growth from a single point into the full orb. */
    reveal: Float = 1f,
    /** 0 → 1: speaking intensity — brightness, wave size and motion speed. */
    energy: Float = 0f,
    /** Shader render resolution relative to [size]. Lower = fewer pixels = faster. */
    renderScale: Float = 0.62f,
    // ---- tuning ----
    color1: Color = Color(0xFFF97316),
    color2: Color = Color(0xFF7C3AED),
    color3: Color = Color(0xFF06B6D4),
    strandCount: Float = 5f,
    speed: Float = 0.6f,
    amplitude: Float = 1.3f,
    waviness: Float = 0.7f,
    thickness: Float = 0.9f,
    glow: Float = 2f,
    taper: Float = 3.6f,
    spread: Float = 0.6f,
    hueShift: Float = 0f,
    intensity: Float = 0.45f,
    opacity: Float = 1f,
    scale: Float = 0.8f,
    saturation: Float = 2f,
    refraction: Float = 1.45f,
    dispersion: Float = 1.15f,
    /** Draw radius the wave curve biases toward — the glass bubble size. */
    glassSize: Float = 0.52f,
    /** Light-theme mode: swap to bolder wave colours so the waves stay legible on a light background. */
    light: Boolean = false,
) {
    // Lets the endless frame loop read the newest energy without restarting. The value is clamped
    // to 0..1.
    val latestEnergy = rememberUpdatedState(newValue = energy.coerceIn(0f, 1f))
    var time by remember { mutableStateOf(0f) }

    LaunchedEffect(Unit) {
        // Zero means no frame has arrived yet, so the first frame adds dt 0 instead of a jump from
        // the clock origin.
        var lastFrame = 0L
        // The loop ends only when the effect is cancelled as the orb leaves composition.
        while (true) {
            withInfiniteAnimationFrameMillis { frameTime ->
                val dt = if (lastFrame == 0L) 0f else (frameTime - lastFrame) / 1000f
                // At a 16 ms frame, time grows by 0.0128 at energy 0 and by 0.0336 at energy 1.
                lastFrame = frameTime
                // The clock runs faster as energy rises.
                time += dt * (0.8f + latestEnergy.value * 1.3f)
            }
        }
    }

    // Amplitude tracks energy.
    val amp = amplitude * (0.68f + 0.32f * latestEnergy.value)
    // Two slow sine oscillators drive the glow (breathing + sparkle), mixed
    // as squares so negative excursions become gentle dips.
    val core = 0.5f + 0.5f * sin(time * 0.55f)
    // Both factors lie in 0..1. At energy 0 glowY ranges from glow to 1.7 × glow, which is 2 to
    // 3.4 by default.
    val aux = core * (0.5f + 0.5f * sin(time * 0.23f + 1.3f))
    // Sparkle occupies the top range, so its modulation is backed off at high energy.
    val glowY = glow * (1f + 0.7f * aux * aux * (1f - latestEnergy.value))

    // Light mode ignores the passed colours.
    val params = VoiceOrbParams(
        color1 = if (light) Color(0xFF31D5FF) else color1,
        color2 = if (light) Color(0xFFB14CFF) else color2,
        color3 = if (light) Color(0xFFFF7BA8) else color3,
        strandCount = strandCount,
        speed = speed,
        amplitude = amp,
        waviness = waviness,
        thickness = thickness,
        glow = glowY,
        taper = taper,
        spread = spread,
        hueShift = hueShift,
        intensity = intensity,
        opacity = opacity,
        scale = scale,
        saturation = saturation,
        refraction = refraction,
        dispersion = dispersion,
        radius = 0.46f * glassSize,
        lightMode = if (light) 1f else 0f,
        energy = latestEnergy.value,
    )

    // The smaller render is scaled back up to full size, growing slightly with energy.
    val zoom = (1f / renderScale) * (1f + 0.22f * energy.coerceIn(0f, 1f))

    // graphicsLayer scaling does not affect layout. The drawn width is size × (1 + 0.22 × energy),
    // up to 1.22 × size, so it can overflow this Box.
    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center,
    ) {
        VoiceOrbShaderBox(
            timeSeconds = time,
            reveal = reveal,
            params = params,
            modifier = Modifier
                .size(size * renderScale)
                .graphicsLayer {
                    scaleX = zoom
                    scaleY = zoom
                    // The shader output is composited as one layer before scaling.
                    compositingStrategy = CompositingStrategy.Offscreen
                },
        )
    }
}
