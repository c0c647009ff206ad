package com.dalbenia.mobile.designsystem.components.brain

import androidx.compose.animation.core.withInfiniteAnimationFrameMillis
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PointMode
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

/**
 * DalbeniaBrain — a rotating point-cloud brain drawn on a Canvas.
 *
 * The cloud is loaded asynchronously; each frame every cell is rotated and
 * projected, then sorted into a palette/depth bucket and drawn as round points.
 * Flow noise, sweeping bands and firing synapses pick brighter palette entries.
 *
 * - **Rotation** is a continuous idle auto-spin + touch-drag with inertia
 *   (the vertical drag is clamped).
 * - **Intro:** after a short delay the brain grows from half size and fades in.
 * - **Error:** [BrainState.Error] stops the spin, breathing, synapses and flows,
 *   and eases the palette toward the error tint.
 *
 * The per-cell buckets and the projection scratch are allocated once and reused,
 * so the only state write per frame is the single `timeSeconds` state.
 */

// --- Tuning -----------------------------------------------------------------

private const val SYNAPSE_WINDOW = 0.8f // seconds a synapse glows per cycle
private const val INERTIA_DECAY = 0.92f // per-frame velocity decay after release
private const val DRAG_SENSITIVITY = 0.006f // rad per px of drag
private const val INTRO_DELAY = 0.35f // seconds before the brain starts forming
private const val INTRO_DURATION = 3.2f // seconds to grow to full size
private const val INTRO_START_SCALE = 0.5f // scale at the start of the intro
private const val SPIN_SPEED = 0.15f // idle yaw, rad per second
private const val PITCH_BASE = -0.28f
private const val PITCH_MIN = -1.3f
private const val PITCH_MAX = 0.55f
private const val BREATHE_AMP = 0.03f
private const val BREATHE_PERIOD = 2.5f // seconds

private const val DEPTH_TIERS = 3
private val TierSizeDp = floatArrayOf(1.8f, 2.9f, 4.2f) // per-tier point size (dp)
private val TierAlpha = floatArrayOf(0.45f, 0.7f, 1.0f)

/** Palette entries below this are drawn only in the core pass, not in the glow pass. */
private const val FIRST_GLOW_PALETTE = 2

// --- Palette ----------------------------------------------------------------

private val PALETTE: Array<Color> = arrayOf(
    // 0: base cells.
    Color(0xFF7261F8),
    // 1-2: hemisphere-1 flow (faint, strong).
    Color(0xFF4F8FD8),
    Color(0xFF14C4C4),
    Color(0xFF8FF4F0),
    // 4-5: hemisphere-2 flow (faint, strong).
    Color(0xFF5AA08E),
    Color(0xFF26E666),
    Color(0xFFAEF7B8),
    // 7-8: sweeping flow bands (bright, brightest).
    Color(0xFFC8C2F2),
    Color(0xFFEDEBFA),
    // 9-10: firing synapses.
    Color(0xFFFFFFFF),
    Color(0xFFDCEEFF),
)

/** Tint blended toward when [DalbeniaBrain]'s state is Error. */
private val ErrorColor = Color(0xFFB0354A)

/**
 * The DalbeniaBrain identity element.
 *
 * @param size on-screen diameter.
 * @param state status hook; [BrainState.Error] stops the motion and eases in the
 *   error tint.
 * @param synapsesActive per-cell firing of the cloud's synapses; pass `false`
 *   for a calmer loop.
 * @param interactive when `true` the brain can be dragged (rotate + inertia).
 */
@Composable
fun DalbeniaBrain(
    modifier: Modifier = Modifier,
    size: Dp = 240.dp,
    state: BrainState? = BrainState.Processing,
    synapsesActive: Boolean = true,
    interactive: Boolean = true,
) {
    // Null until decoded.
    val cloud by produceState<BrainPointCloud?>(null) { value = loadBrainPointCloud() }

    // Seconds from the frame clock; the single state write per frame, read by the draw.
    val timeSeconds = remember { mutableFloatStateOf(0f) }
    val motion = remember { BrainMotion() }
    val currentState by rememberUpdatedState(state)

    // Animation + physics loop: mutates the motion holder and publishes the time.
    LaunchedEffect(Unit) {
        while (true) {
            withInfiniteAnimationFrameMillis { frameMs ->
                val t = frameMs / 1000f
            // t is absolute frame-clock time, so the intro is timed from the first frame seen. A
            // negative value is treated as unset.
            if (motion.introStart < 0f) motion.introStart = t

            // Inertia after a release.
            if (!motion.dragging) {
                // Velocity is the last drag delta in radians and decays per frame, not per second.
                // After 10 frames about 43% is left.
                motion.yawDrag += motion.yawVel
                motion.pitchDrag += motion.pitchVel
                motion.yawVel *= INERTIA_DECAY
                motion.pitchVel *= INERTIA_DECAY
            }
            // The clamp runs every frame, so it covers both raw drag input and the inertia tail.
            motion.pitchDrag = motion.pitchDrag.coerceIn(PITCH_MIN, PITCH_MAX)

            // Ease the error tint in/out so the colour never snaps.
            val target = if (currentState == BrainState.Error) 1f else 0f
            // This eases 6% of the remaining gap each frame. After 30 frames about 84% of the
            // change is done, and the value only approaches 0 or 1.
            motion.errorMix += (target - motion.errorMix) * 0.06f

            timeSeconds.floatValue = t
            }
        }
    }

    // Palette/depth buckets — allocated once and cleared/refilled each frame.
    val lists = remember { Array(PALETTE.size * DEPTH_TIERS) { ArrayList<Offset>(128) } }

    // Keyed on the cloud so the array length tracks cloud.count. It is empty until the cloud
    // loads, and nothing draws before that.
    val synapseBrightness = remember(cloud) { FloatArray(cloud?.count ?: 0) }

    val dragModifier =
        if (interactive) {
            Modifier.pointerInput(Unit) {
                detectDragGestures(
                    onDragStart = { motion.dragging = true },
                    onDragEnd = { motion.dragging = false },
                    onDragCancel = { motion.dragging = false },
                    onDrag = { change, drag ->
                        change.consume()
                        val yaw = drag.x * DRAG_SENSITIVITY
                        val pitch = drag.y * DRAG_SENSITIVITY
                        motion.yawDrag += yaw
                        motion.pitchDrag += pitch
                        // Carry the release velocity into the inertia tail.
                        motion.yawVel = yaw
                        motion.pitchVel = pitch
                    },
                )
            }
        } else {
            Modifier
        }

    Box(
        modifier = modifier.size(size).then(dragModifier),
        contentAlignment = Alignment.Center,
    ) {
        // Only paint once the cloud has decoded.
        val loaded = cloud
        if (loaded != null) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Reading the time inside the draw lambda means each frame only redraws, without
                // recomposing.
                drawBrainCloud(loaded, timeSeconds.floatValue, motion, state, synapsesActive, lists, synapseBrightness)
            }
        }
    }
}

/**
 * Sort every cell into its palette/depth bucket, then draw the buckets in a
 * glow pass and a core pass. Projection is done by [BrainRenderer] into a
 * reused scratch.
 */
private fun DrawScope.drawBrainCloud(
    cloud: BrainPointCloud,
    t: Float,
    motion: BrainMotion,
    state: BrainState?,
    synapsesActive: Boolean,
    buckets: Array<ArrayList<Offset>>,
    synapseBrightness: FloatArray,
) {
    // The buckets outlive the frame, so without this clear the points from every earlier frame
    // would pile up.
    for (b in buckets) b.clear()

    val isError = state == BrainState.Error

    // Intro: hold → then grow; eased so it settles, not pops.
    val progress = (t - motion.introStart - INTRO_DELAY).coerceAtLeast(0f)
    val intro = brainEaseOutCubic((progress / INTRO_DURATION).coerceIn(0f, 1f))
    // The scale runs from 0.5 to 1.0; at intro = 0.5 it is 0.75.
    val introScale = INTRO_START_SCALE + (1f - INTRO_START_SCALE) * intro
    // Points fade in over the first part of the intro.
    val introAlpha = (progress / 0.896f).coerceIn(0f, 1f)

    // In error only the drag yaw remains; the auto-spin term is dropped.
    val yaw = (if (isError) 0f else SPIN_SPEED * t) + motion.yawDrag
    val pitch = motion.pitchDrag + PITCH_BASE
    // The breathing scale swings between 0.97 and 1.03 every 2.5 s.
    val breathe = if (isError) 1f else sin(2f * PI.toFloat() / BREATHE_PERIOD * t) * BREATHE_AMP + 1f
    val scale = introScale * breathe
    val cx = size.width / 2f
    val cy = size.height / 2f
    // The cloud radius is 78% of half the shorter side, so a 240 dp box gives 93.6 dp.
    val radius = min(size.width, size.height) / 2f * 0.78f

    // Synapse firing envelopes: random-access by t.
    synapseBrightness.fill(0f)
    if (synapsesActive && !isError) {
        val count = cloud.synapseIndices.size
        for (i in 0 until count) {
            val cLen = cloud.synapseCycleLen[i]
            // This gives the seconds elapsed in this synapse's own cycle, 0..cLen. With cLen = 4,
            // t = 10 and offset 0.1, fract(2.6) = 0.6, which is 2.4 s, outside the window, so the
            // synapse is dark.
            val phase = brainFract(t / cLen + cloud.synapsePhase[i]) * cLen
            if (phase < SYNAPSE_WINDOW) {
                val p = phase / SYNAPSE_WINDOW
                // The envelope rises over the first 6% of the window, pulses once between 0.4 and
                // 1.0, and fades over the last 30%. At p = 0.5 it is 1 * 0.7 * 1 = 0.7.
                val rise = (p / 0.06f).coerceIn(0f, 1f)
                val pulse = sin(p * 6.2832f) * 0.3f + 0.7f
                val fall = 1f - ((p - 0.7f) / 0.3f).coerceIn(0f, 1f)
                // This is indexed by cell, not by synapse. If two synapses share a cell, the later
                // one wins.
                synapseBrightness[cloud.synapseIndices[i]] = rise * pulse * fall
            }
        }
    }

    val rotSyn = brainFract(0.2f * t)
    val rotVert = brainFract(t * 0.25f + 0.3f)
    val rotRet = brainFract(0.33f * t + 0.6f)
    // Flows fade in after the intro starts.
    val flowAmount = if (isError) 0f else (progress / 1.5f).coerceIn(0f, 1f)

    // One scratch serves every cell this frame. It is filled by each project call and read before
    // the next.
    val projected = BrainRenderer.Projected()
    val positions = cloud.positions

    for (i in 0 until cloud.count) {
        val x = positions[i * 3]
        val y = positions[i * 3 + 1]
        val z = positions[i * 3 + 2]

        BrainRenderer.project(
            x, y, z,
            yaw, pitch, scale,
            cx, cy, radius, projected,
        )

        val depth01 = (projected.z + 1f) * 0.5f
        // depth01 maps projected z from -1..1 onto 0..1, and times DEPTH_TIERS that gives 0..3.
        // The upper clamp keeps depth01 == 1 in tier 2. For example, z = 0.2 gives 0.6, then 1.8,
        // which is tier 1.
        val idx = (depth01.coerceIn(0f, 1f) * DEPTH_TIERS).toInt().coerceIn(0, DEPTH_TIERS - 1)

        var p: Int
        when (if (flowAmount > 0f) cloud.hemisphere[i] else 0) {
            1 -> {
                val n = brainFlowNoise(x, y, z, t)
                val b = if (n > 0.62f) 2 else if (n > 0.5f) 1 else 0
                p = b
            }
            2 -> {
                // The 11 s time offset keeps hemisphere 2's noise pattern from matching hemisphere
                // 1's.
                val n = brainFlowNoise(x, y, z, 11f + t)
                val b = if (n > 0.62f) 5 else if (n > 0.5f) 4 else 0
                p = b
            }
            else -> p = 0
        }

        if (flowAmount > 0f) {
            // Three sweeping bands across the cloud lift cells to the bright flow entries.
            val lum =
                (
                    brainBand((y + 1f) * 0.5f, rotSyn, 0.05f) +
                        brainBand((x + 1f) * 0.5f, rotVert, 0.045f) * 0.8f +
                        brainBand(((x + y) * 0.5f + 1f) * 0.5f, rotRet, 0.04f) * 0.6f
                ) * flowAmount
            // The band sum overrides the hemisphere colour: above 0.35 it is bright, above 0.7
            // brightest.
            if (lum > 0.35f) {
                p = if (lum > 0.7f) 8 else 7
            }
        }

        // A firing synapse overrides the colour and always draws in the front tier.
        val glow = synapseBrightness[i]
        val tier =
            if (glow > 0.25f) {
                // Synapse firing overrides both the flow and the band colour.
                p = if (glow > 0.6f) 10 else 9
                DEPTH_TIERS - 1
            } else {
                idx
            }

        // There are PALETTE.size * DEPTH_TIERS buckets (11 * 3 = 33). The highest index, palette
        // 10 in tier 2, is 32.
        buckets[p * DEPTH_TIERS + tier].add(Offset(projected.x, projected.y))
    }

    // Two passes: a wider low-alpha additive glow, then the core points.
    for (pass in 0 until 2) {
        // Pass 0 is the glow, drawn first so the core points land on top.
        val softGlow = pass == 0
        for (p in PALETTE.indices) {
            // The glow pass skips palette entries 0 and 1, so base and faint cells get no halo.
            if (softGlow && p < FIRST_GLOW_PALETTE) continue

            var color = PALETTE[p]

            // Below this the tint is invisible, so the lerp is skipped. The mix never returns
            // exactly to 0.
            if (motion.errorMix > 0.01f) {
                color = lerp(color, ErrorColor, motion.errorMix)
            }
            for (tier in 0 until DEPTH_TIERS) {
                val list = buckets[p * DEPTH_TIERS + tier]
                if (list.isEmpty()) continue
                val fade = TierAlpha[tier] * introAlpha
                val stroke = TierSizeDp[tier].dp.toPx()
                if (softGlow) {
                    // Additive blending makes overlapping halos brighten rather than cover each
                    // other.
                    drawPoints(
                        points = list,
                        pointMode = PointMode.Points,
                        color = color.copy(alpha = (0.34f * fade).coerceAtMost(1f)),
                        strokeWidth = stroke * 2.2f,
                        cap = StrokeCap.Round,
                        blendMode = BlendMode.Plus,
                    )
                } else {
                    drawPoints(
                        points = list,
                        pointMode = PointMode.Points,
                        color = color.copy(alpha = fade),
                        strokeWidth = stroke,
                        cap = StrokeCap.Round,
                    )
                }
            }
        }
    }
}
