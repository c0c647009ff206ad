/*
 * Animates the pan offset to the value that clampOffset returns for the target scale, given the
 * current offset, the quarter count, and the fit and viewport sizes.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset

/** Paneo acotado para la escala objetivo. */
private suspend fun animateOffsetClamped(
    offset: Animatable<Offset, AnimationVector2D>,
    target: Float,
    quarters: MutableIntState,
    fitH: Float,
    fitW: Float,
    vpW: Float,
    vpH: Float,
) {
    // The result depends on offset.value at call time, so it is computed once, before the
    // animation starts.
    val clamped = clampOffset(
        quarters,
        fitW,
        fitH,
        vpW,
        vpH,
        offset.value,
        target,
    )
    // Suspends until the animation settles or another animation on this Animatable cancels it.
    offset.animateTo(clamped)
}
