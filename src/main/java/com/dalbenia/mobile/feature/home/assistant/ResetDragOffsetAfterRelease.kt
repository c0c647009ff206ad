/*
 * Animates the drag offset back to zero over 220 milliseconds, the same as resetDragOffset.
 */
package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

private suspend fun resetDragOffsetAfterRelease(dragX: Animatable<Float, AnimationVector1D>) {
  // Suspends until the offset reaches zero or the animation is cancelled.
  dragX.animateTo(targetValue = 0f, animationSpec = tween(durationMillis = 220))
}
