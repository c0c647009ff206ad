/*
 * Animates the drag offset back to zero over 220 milliseconds.
 */
package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

private suspend fun resetDragOffset(dragX: Animatable<Float, AnimationVector1D>) {
  // A later snapTo or animateTo on dragX cancels this animation.
  dragX.animateTo(targetValue = 0f, animationSpec = tween(durationMillis = 220))
}
