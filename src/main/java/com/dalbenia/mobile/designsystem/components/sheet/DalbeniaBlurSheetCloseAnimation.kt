package com.dalbenia.mobile.designsystem.components.sheet

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Cierre: animar el progreso a 0 y después llamar a onDismiss. */
internal suspend fun DalbeniaBlurSheetCloseAnimation(
    progress: Animatable<Float, AnimationVector1D>,
    onDismiss: () -> Unit,
) {
    progress.animateTo(0f, animationSpec = tween(220))
    // Runs only after animateTo completes; if it is cancelled, onDismiss is never called.
    onDismiss()
}
