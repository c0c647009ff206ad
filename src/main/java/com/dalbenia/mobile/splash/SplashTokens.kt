/*
 * Holds the splash timeline in milliseconds, plus the sizes and easing curves that the phase math
 * and the dot stage read. The phases sit end to end on one shared TotalMs axis. Entrance runs
 * 0–200 and slingshot 200–700. Expansion runs 720–1320, and the 200 ms exit brings the total to
 * 1520.
 */
package com.dalbenia.mobile.splash

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

internal object SplashTokens {
    /**
     * The denominator that phaseProgress uses by default to turn phase times into fractions of the
     * whole run.
     */
    const val TotalMs: Long = 1520L
    const val MinimumGateMs: Long = 1100L
    const val EntranceStartMs: Long = 0L
    const val EntranceDurationMs: Long = 200L
    const val SlingshotStartMs: Long = 200L
    const val SlingshotDurationMs: Long = 500L
    const val ExpansionStartMs: Long = 720L
    const val ExpansionDurationMs: Long = 600L
    const val ExitDurationMs: Long = 200L

    /**
     * A separate, shorter total that callers can pass in place of TotalMs.
     */
    const val ReducedMotionTotalMs: Long = 600L

    /** Outer circle radius. 48dp gives 96dp diameter. */
    const val OuterCircleRadiusDp: Float = 48f
    /** Inner dot radius. 12dp gives 24dp diameter. */
    const val InnerDotRadiusDp: Float = 12f

    /** Initial translation (dp). */
    const val SlingshotOffsetDp: Float  = 92f
    const val ExpansionScaleFrom: Float = 1f
    /**
     * At 10, the 96dp circle grows to about 960dp across.
     */
    const val ExpansionScaleTo: Float   = 10f
    /**
     * The y control point below zero lets the eased value dip under 0 before rising, so the dot
     * first pulls back.
     */
    val SlingshotEasing: Easing         = CubicBezierEasing(0.47f, -1.26f, 0.36f, 1f)
    val ExpansionEasing: Easing         = CubicBezierEasing(0.58f, -0.3f, 0.365f, 1f)
    val ExitEasing: Easing              = CubicBezierEasing(0.3f, 0f, 0f, 1f)
}
