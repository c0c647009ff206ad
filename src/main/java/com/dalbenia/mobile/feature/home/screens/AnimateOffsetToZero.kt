/*
 * Animates the pan offset back to Offset.Zero and suspends until the animation settles.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.ui.geometry.Offset

/** Recentrar el paneo. */
private suspend fun animateOffsetToZero(offset: Animatable<Offset, AnimationVector2D>) {
    // The Animatable's default spring spec is used.
    offset.animateTo(Offset.Zero)
}
