package com.dalbenia.mobile.designsystem

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.runtime.compositionLocalOf

/**
 * Each easing takes cubic Bézier control points (x1, y1, x2, y2). Durations grow from fast to
 * extra long.
 */
data class DalbeniaMotion(
    val durationFast: Int = 150,
    val durationMedium: Int = 250,
    val durationLong: Int = 400,
    val durationExtraLong: Int = 600,
    val easingStandard: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f),
    val easingEmphasized: Easing = CubicBezierEasing(0.3f, 0f, 0f, 1f),
    val easingDecelerated: Easing = CubicBezierEasing(0f, 0f, 0f, 1f),
    val easingAccelerated: Easing = CubicBezierEasing(0.3f, 0f, 1f, 1f),
)

/**
 * Unlike colors, this has a default, so reading without a provider yields DalbeniaMotion() rather
 * than throwing.
 */
val LocalDalbeniaMotion = compositionLocalOf { DalbeniaMotion() }
