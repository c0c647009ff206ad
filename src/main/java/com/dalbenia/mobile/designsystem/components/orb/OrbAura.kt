package com.dalbenia.mobile.designsystem.components.orb

import androidx.compose.animation.core.withInfiniteAnimationFrameMillis
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.cos
import kotlin.math.sin

/**
 * Halo de resplandor de cuarto creciente del orb.
 *
 * Capas radiales girando, cada una con una máscara de media luna. También
 * hospeda la máquina de estado hover/intro del orb y su bucle de frames.
 */
@Composable
fun OrbAura(
    modifier: Modifier = Modifier,
    canvasSize: Dp,
    colors: DalbeniaOrbColors,
    auraIntensity: Float,
    breathing: Boolean,
    thinking: Boolean,
    intro: Boolean,
    isDarkTheme: Boolean,
    pressShrinkProvider: () -> Float = { 0f },
    pressAuraBurstProvider: () -> Float = { 0f },
    pressRotBoostProvider: () -> Float = { 0f },
) {
    val density = LocalDensity.current
    val densityValue = density.density

    // Tamaño de la media luna en píxeles
    val sizePx = with(density) { (canvasSize / 1.8f).toPx() }
    val halfSize = sizePx * 0.5f
    val crescents = remember(halfSize, colors, densityValue) {
        colors.palette.map { color ->
            createCrescent(halfSize, color, densityValue)
        }
    }

    val timeSeconds = remember { mutableFloatStateOf(0f) }
    // Estado hover/intro del orb, avanzado en cada frame de dibujo
    val hover = remember { OrbHoverState() }
    // A change to intro creates a new state, which restarts the sequence.
    val introState = remember(intro) { OrbIntroState(intro) }

    // Bucle de animación: tiempo de frame en segundos
    LaunchedEffect(Unit) {
        while (true) {
            withInfiniteAnimationFrameMillis { frameMs ->
                timeSeconds.floatValue = frameMs / 1000f
            }
        }
    }

    // Plus (oscuro) = unión aditiva. Screen (claro) = capas más suaves sobre fondo claro.
    val blendMode = if (isDarkTheme) BlendMode.Plus else BlendMode.Screen

    Canvas(modifier = modifier.size(canvasSize)) {
        val t = timeSeconds.floatValue

        // Centrado de rotación en el centro del container
        val center = size.width / 2f

        // Tamaño base del orb
        val orbDiameter = size.width / 1.8f

        // Thinking autónomo sin hover → trayectoria circular con radio oscilante
        if (thinking && !hover.active) {
            // The orbit radius oscillates between 0.4 and 0.7.
            val amp = 0.55f + sin(t * 0.3f) * 0.15f
            hover.mx = cos(t * 0.4f) * amp
            hover.my = sin(t * 0.4f) * amp
        }

        // Respiración solo en reposo
        val breathingActive = breathing && !hover.active && !thinking
        val breathPulse = if (breathingActive) {
            0.5f * sin(t * 0.8f) + 0.5f
        } else {
            0f
        }

        // Objetivo aura según modo
        val breathTarget = 1f + breathPulse * 0.25f
        val thinkTarget = (sin(t * 1.5f) * 0.35f + 0.6f + sin(t * 2.7f) * 0.25f) * 0.5f + 2f
        val auraTarget = when {
            thinking -> thinkTarget
            hover.active -> 1.5f
            else -> breathTarget
        }
        val auraLerp = when {
            thinking -> 0.04f
            hover.active -> 0.07f
            else -> 0.015f
        }
        // This per-frame exponential smoothing converges faster at higher frame rates.
        hover.aura += (auraTarget - hover.aura) * auraLerp

        // Suavizado de la posición hacia mx/my
        val bodyLerp = when {
            thinking -> 0.018f
            hover.active -> 0.06f
            else -> 0.012f
        }

        hover.smx += (hover.mx - hover.smx) * bodyLerp
        hover.smy += (hover.my - hover.smy) * bodyLerp

        // === Secuencia de intro: cada capa entra escalonada ===
        if (intro && !introState.done) {
            if (!introState.started && t > 0f) {
                introState.started = true
                // The start time comes from the first frame time written by the loop, on the same clock as t.
                introState.startTime = t
            }
            val elapsed = if (introState.started) t - introState.startTime else 0f
            var allDone = true
            for (i in 0 until 5) {
                // Layer i starts 0.45 s after the previous one and takes 1.2 s to ease in, so the
                // fifth layer finishes at 4 × 0.45 + 1.2 = 3.0 s.
                introState.factors[i] = easeOutCubic(((elapsed - i * 0.45f) / 1.2f).coerceIn(0f, 1f))
                if (introState.factors[i] < 1f) {
                    allDone = false
                }
            }
            // The overlay starts fading at 0.3 s and is clear at 2.5 s. It is forced to 0 once
            // every layer has finished.
            introState.overlayOpacity = 1f - easeOutCubic(((elapsed - 0.3f) / 2.2f).coerceIn(0f, 1f))
            if (allDone) {
                introState.done = true
                introState.overlayOpacity = 0f
            }
        }

        // === Bucle de capas AURA_LAYERS ===
        val auraNorm = (hover.aura - 1f) / 0.5f
        val baseAlpha = if (isDarkTheme) 0.35f else 0.55f

        // === Efectos de press, leídos en cada frame vía providers ===
        val pressAuraBurst = pressAuraBurstProvider()
        val pressShrink = pressShrinkProvider()
        val pressRotBoost = pressRotBoostProvider()

        val energyMult = (auraIntensity + pressAuraBurst) * (baseAlpha + 1.15f * auraNorm)

        // Velocidad de rotación acelerada en thinking
        val thinkRotMult = if (thinking) 2.2f else 1f

        OrbTokens.AURA_LAYERS.forEach { layer ->
            val speed = layer[0]
            val phase = layer[1]
            val basis = layer[2]
            val alphaMax = layer[4]
            // layer[5] = índice máscara/color

            val maskIdx = layer[5].toInt().coerceIn(0, crescents.lastIndex)
            val crescent = crescents[maskIdx]

            // At auraNorm 0 the scale is 0.92 × basis, and at 1 it is the full basis. Press shrink
            // is subtracted first.
            val scale = (basis - pressShrink) * (0.08f * auraNorm + 0.92f)
            // Intro factors are looked up by mask index, so layers sharing a mask fade in
            // together.
            val rawAlpha = if (introState.done) 1f else introState.factors[maskIdx]
            val alpha = (rawAlpha * (alphaMax * energyMult)).coerceIn(0f, 1f)
            // Math.PI adds a half turn to every layer.
            val angle = (rotationAngle(t, 60f * speed * thinkRotMult, phase) +
                Math.PI + phase * pressRotBoost * speed).toFloat()
            // For example, total/ref 1.5, scale 1 and orbDiameter 100 give 150 px, centred by the
            // negative half offset.
            val drawSize = crescent.totalSizePx / crescent.refSizePx * (scale * orbDiameter)

            withTransform(
                {
                    translate(center, center)
                    rotate((angle * 180f / Math.PI).toFloat(), pivot = Offset.Zero)
                },
            ) {
                drawImage(
                    image = crescent.bitmap,
                    dstOffset = IntOffset(
                        x = (-drawSize / 2f).toInt(),
                        y = (-drawSize / 2f).toInt(),
                    ),
                    dstSize = IntSize(drawSize.toInt(), drawSize.toInt()),
                    alpha = alpha,
                    blendMode = blendMode,
                )
            }
        }
    }
}

/**
 * The result is in radians with the rate doubled. For example, t 1, speed 60 and dir 1 give 2π/3,
 * which is 120°.
 */
private fun rotationAngle(t: Float, speedDegPerSec: Float, dir: Float): Double {
    return (t * speedDegPerSec * dir * Math.PI / 180.0 *
        2.0)
}

private fun unusedMathRefs() {
    Math.max(0f, 0f)
    Math.exp(0.0)
    Math.sqrt(0.0)
}
