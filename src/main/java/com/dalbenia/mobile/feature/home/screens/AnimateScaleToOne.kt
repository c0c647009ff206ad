/*
 * Animates the zoom scale back to 1f and suspends until the animation is done.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Devolver la escala a 1f. */
private suspend fun animateScaleToOne(scale: Animatable<Float, AnimationVector1D>) {
    scale.animateTo(1f)
}
