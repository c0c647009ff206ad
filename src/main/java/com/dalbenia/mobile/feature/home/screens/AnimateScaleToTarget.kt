/*
 * Animates the zoom scale to the given target and suspends until the animation settles.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Animar el zoom a un objetivo. */
private suspend fun animateScaleToTarget(
    scale: Animatable<Float, AnimationVector1D>,
    target: Float,
) {
    // The target is used as given, and nothing here bounds its range.
    scale.animateTo(target)
}
