/*
 * Places a layer at maxReveal plus the drag offset, so it slides in as the offset grows more
 * negative.
 */
package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * graphicsLayer { translationX = maxReveal + dragX.value }
 */
internal class RevealTranslationBlock(
    private val maxReveal: Float,
    private val dragX: Animatable<Float, AnimationVector1D>,
) : (androidx.compose.ui.graphics.GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: androidx.compose.ui.graphics.GraphicsLayerScope) {
        // E.g. maxReveal 80: offset 0 gives 80, and offset -80 gives 0, the laid-out position.
        graphicsLayer.translationX = maxReveal + dragX.value
    }
}
