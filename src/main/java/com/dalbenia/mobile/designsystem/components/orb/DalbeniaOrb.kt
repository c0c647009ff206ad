package com.dalbenia.mobile.designsystem.components.orb

import androidx.compose.animation.core.withInfiniteAnimationFrameMillis
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.exp
import kotlin.math.max

/**
 * Dalbenia AI Orb.
 *
 * Layers:
 *  - Aura   = optional glow drawn around the body
 *  - Halo   = glow drawn in a 2x box behind the body
 *  - Body   = clipped to a circle and scaled by press feedback
 *  - Core   = driven by the current charge and frame time
 *  - Shockwave rings = added on release of a press
 *  - Press feedback: pointerInput tracks hold-duration, releases trigger
 *    expanding rings and decaying spin/aura burst (driven by frame clock).
 */
@Composable
fun DalbeniaOrb(
    modifier: Modifier = Modifier,
    size: Dp = 192.dp,
    colors: DalbeniaOrbColors = DalbeniaOrbColors.Default,
    animationDurationMs: Int = 35_000,
    aura: Boolean = true,
    auraIntensity: Float = 0.30f,
    breathing: Boolean = false,
    intro: Boolean = false,
    thinking: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    val auraSize = size * 1.8f
    // Centers the larger aura box: size 192 dp gives a 345.6 dp aura offset by 76.8 dp.
    val auraOffset = (auraSize - size) / 2f
    val surface = MaterialTheme.colorScheme.surface
    // Recomputed only when the surface color changes.
    val isDarkSurface = remember(surface) { surface.luminance() < 0.5f }

    val pressSt = remember { OrbPressState() }

    // Frame-clock state. Reading these in draw lambdas via lambda-getter
    // signatures keeps animation reads scoped to the draw layer instead of
    // recomposing the whole tree every frame.
    val timeSec = remember { mutableFloatStateOf(0f) }
    val currentScale = remember { mutableFloatStateOf(1f) }
    val currentSqueeze = remember { mutableFloatStateOf(0f) }
    val currentAuraBoost = remember { mutableFloatStateOf(0f) }
    val currentSpinBoost = remember { mutableFloatStateOf(0f) }
    val currentCharge = remember { mutableFloatStateOf(0f) }

    // Per-frame loop. State updates once per frame; the lambda readers
    // don't re-trigger composition.
    LaunchedEffect(Unit) {
        while (true) {
            withInfiniteAnimationFrameMillis { frameMillis ->
                val newTime = frameMillis / 1000f
                // All press, release and shockwave times are read from this value, so every
                // elapsed-time comparison shares one timeline.
                timeSec.value = newTime

                if (pressSt.pressing) {
                    val dur = newTime - pressSt.pressStart
                    // Saturating charge: 0.4 s held gives 1 - e^-1 ≈ 0.63, 1 s gives ≈ 0.92; it
                    // approaches but never reaches 1.
                    pressSt.charge = 1f - exp(-dur * 2.5f)
                    val c = pressSt.charge
                    currentCharge.value = c
                    // Inhale: shrink body as charge builds
                    currentScale.value = 1f - 0.10f * c
                    currentSqueeze.value = 0.15f * c
                    currentAuraBoost.value = 0.5f * c
                    currentSpinBoost.value = c * 1.8f
                } else if (pressSt.released) {
                    val elapsed = newTime - pressSt.releaseTime
                    val releaseCharge = pressSt.releaseCharge
                    // 0..0.5s: overshoot to peak (back-out easing)
                    currentScale.value = if (elapsed < 0.5f) {
                        val t = (elapsed / 0.5f).coerceIn(0f, 1f)
                        // Starts from the held scale 1 - 0.10 * releaseCharge and adds back 0.10 *
                        // releaseCharge shaped by easeOutBack(t), so the body grows from where the
                        // press left it.
                        1f - 0.10f * releaseCharge +
                                0.10f * releaseCharge * easeOutBack(t)
                    } else 1f
                    // ft falls from 1 at release to 0 at 0.8 s and goes negative afterwards; the
                    // max(0f, ...) calls below clamp it. At 0.4 s ft is 0.5.
                    val ft = 1f - (elapsed / 0.8f)
                    currentSqueeze.value = max(0f, 0.15f * releaseCharge * ft)
                    currentAuraBoost.value = max(0f, 1.2f * releaseCharge * ft)
                    val st = 1f - (elapsed / 1.0f)
                    // Negative while pressing was positive, so release spin runs opposite to the
                    // hold spin and decays to 0 by 1.0 s.
                    currentSpinBoost.value = -(st.coerceAtLeast(0f)) * releaseCharge * 2.5132742f
                    currentCharge.value = max(0f, releaseCharge * ft)

                    // Cleared at 1.5 s, after scale (0.5 s), squeeze/aura/charge (0.8 s) and spin
                    // (1.0 s) have all settled, so switching to the idle branch causes no jump.
                    if (elapsed > 1.5f) {
                        pressSt.released = false
                    }
                } else {
                    currentScale.value = 1f
                    currentSqueeze.value = 0f
                    currentAuraBoost.value = 0f
                    currentSpinBoost.value = 0f
                    currentCharge.value = 0f
                }

                if (pressSt.shockwaves.isNotEmpty()) {
                    // Each ring expires on its own duration, measured on the same timeSec clock
                    // that stamped its startTime.
                    pressSt.shockwaves.removeAll { w -> newTime - w.startTime >= w.duration }
                }
            }
        }
    }

    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        if (aura) {
            OrbAura(
                modifier = Modifier.size(auraSize).offset(x = -auraOffset, y = -auraOffset),
                canvasSize = auraSize,
                colors = colors,
                auraIntensity = auraIntensity,
                breathing = breathing,
                thinking = thinking,
                intro = intro,
                isDarkTheme = isDarkSurface,
                pressShrinkProvider = { currentSqueeze.value },
                pressAuraBurstProvider = { currentAuraBoost.value },
                pressRotBoostProvider = { currentSpinBoost.value },
            )
        }

        // Halo is in a full-size 2x box so the radial gradient can fade past
        // the body bounds without being cropped by an intermediate clip.
        OrbHalo(
            modifier = Modifier.size(size * 2f),
            chargeProvider = { currentCharge.value },
            color = colors.c1,
        )

        // The body owns the press scale + hard-clip to a circle. Aura stays
        // outside it so the blur isn't cropped.
        Box(
            modifier = Modifier
                .size(size)
                .graphicsLayer {
                    // Read inside the layer block, so a scale change only updates the layer and
                    // does not recompose.
                    scaleX = currentScale.value
                    scaleY = currentScale.value
                }
                .clip(CircleShape),
            contentAlignment = Alignment.TopStart,
        ) {
            OrbBody(
                modifier = Modifier.fillMaxSize(),
                size = size,
                colors = colors,
                animationDurationMs = animationDurationMs,
                breathing = breathing,
                thinking = thinking,
            )
            OrbCore(
                modifier = Modifier.fillMaxSize(),
                chargeProvider = { currentCharge.value },
                timeProvider = { timeSec.value },
            )
        }

        // Shockwaves draw at 5× the body so the rings can expand beyond it
        // without clipping.
        OrbShockwaves(
            modifier = Modifier.size(size * 5f),
            pressState = pressSt,
            timeProvider = { timeSec.value },
            auraColor = colors.c1,
            orbDiameter = size,
        )

        // Tap + hold detector. onClick fires on a tap and may be null.
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .pointerInput(onClick) {
                    detectTapGestures(
                        onPress = {
                            pressSt.pressing = true
                            pressSt.pressStart = timeSec.value
                            pressSt.charge = 0f
                            pressSt.released = false
                            val tapped = tryAwaitRelease()
                            if (pressSt.pressing) {
                                pressSt.pressing = false
                                // tryAwaitRelease is false when the gesture is canceled; a
                                // canceled press gets no release animation or shockwave.
                                if (tapped) {
                                    pressSt.released = true
                                    pressSt.releaseTime = timeSec.value
                                    // Snapshot, because the next press resets pressSt.charge while
                                    // this release may still be animating.
                                    pressSt.releaseCharge = pressSt.charge
                                    pressSt.shockwaves.add(
                                        OrbShockwave(
                                            startTime = timeSec.value,
                                            charge = pressSt.charge,
                                            duration = pressSt.charge * 0.6f + 1.2f,
                                        )
                                    )
                                } else {
                                    pressSt.charge = 0f
                                    // Reset now rather than waiting for the frame loop's idle
                                    // branch on the next frame.
                                    currentCharge.value = 0f
                                    currentScale.value = 1f
                                }
                            }
                        },
                        onTap = {
                            onClick?.invoke()
                        },
                    )
                },
        )
    }
}
