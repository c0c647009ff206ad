/*
 * Pure scalar helpers for animation values; each result stays in 0..1 except the fractional part,
 * which lies in [0,1), and the band treats coordinates as wrapping on a unit period.
 */
@file:JvmName("BrainRendererKt")

package com.dalbenia.mobile.designsystem.components.brain

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.sin

// ────────────────────────────────────────────────────────────────────────────
//  Math helpers.
// ────────────────────────────────────────────────────────────────────────────

fun brainEaseOutCubic(t: Float): Float {
    val c = t.coerceIn(0f, 1f)
    val q = 1f - c
    return 1f - q * q * q
}

fun brainFract(x: Float): Float = x - floor(x)

fun brainFlowNoise(x: Float, y: Float, z: Float, t: Float): Float {
    val a = sin(x * 2.4f + t * 0.40f)
    val b = sin(y * 2.7f - t * 0.31f)
    val c = sin(z * 2.2f + t * 0.52f)
    // Averaging three sines gives -1..1, which is shifted and halved into 0..1.
    return ((a + b + c) / 3f + 1f) * 0.5f
}

/** Wrapping distance band: 1 at [bandPos], falling to 0 at [halfWidth]. */
fun brainBand(coord: Float, bandPos: Float, halfWidth: Float): Float {
    var d = coord - bandPos
    d = abs(d)
    // Folds distance across the wrap: coord 0.95, bandPos 0.05 gives d 0.9, folded to 0.1.
    if (d > 0.5f) d = 1f - d
    return (1f - d / halfWidth).coerceIn(0f, 1f)
}
