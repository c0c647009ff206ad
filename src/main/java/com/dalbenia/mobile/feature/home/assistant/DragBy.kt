/*
 * Snaps a drag offset by a delta, clamped between minus maxReveal and zero.
 */
package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlin.ranges.coerceIn

private suspend fun dragBy(
  dragX: Animatable<Float, AnimationVector1D>,
  delta: Float,
  maxReveal: Float,
) {
  // E.g. value -10, delta -50, maxReveal 40 gives -40.
  val newOffset = (dragX.value + delta).coerceIn(-maxReveal, 0f)
  dragX.snapTo(newOffset)
}
