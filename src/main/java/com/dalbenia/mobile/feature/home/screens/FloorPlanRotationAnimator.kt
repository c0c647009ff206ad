/*
 * Animates the rotation value to 90 degrees per quarter turn, so 3 quarters gives 270.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState

internal suspend fun animateFloorPlanRotation(rotation: Animatable<Float, AnimationVector1D>, quarters: MutableIntState) {
    rotation.animateTo(quarters.intValue * 90f)
}
