/*
 * Shifts a layer horizontally by the current drag offset.
 */
package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** graphicsLayer { translationX = dragX.value } */
internal class DragTranslationBlock(
    private val dragX: Animatable<Float, AnimationVector1D>,
) : (androidx.compose.ui.graphics.GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: androidx.compose.ui.graphics.GraphicsLayerScope) {
        // The offset is read on each layer update, so the layer follows both snaps and animations
        // of dragX.
        graphicsLayer.translationX = dragX.value
    }
}
