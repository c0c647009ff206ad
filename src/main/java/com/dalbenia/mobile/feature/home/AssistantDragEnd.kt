/*
 * When a drag on the assistant panel ends, either sends a close intent to the view model or
 * springs the slide offset back to 0.
 */
package com.dalbenia.mobile.feature.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import com.dalbenia.mobile.feature.home.state.HomeIntent

internal class AssistantDragEnd(
    private val assistantSlide: Animatable<Float, AnimationVector1D>,
    private val velocityY: Float,
    private val viewModel: HomeViewModel
) {
    suspend fun start() {
        // Close when dragged far enough or flung fast enough, otherwise spring back open
        val shouldClose = assistantSlide.value > 0.28f || velocityY > 22f
        if (shouldClose) {
            viewModel.onIntent(HomeIntent.CloseAssistant)
        } else {
            assistantSlide.animateTo(0f, spring())
        }
    }
}
