/*
 * Moves the assistant slide offset by a drag delta, scaled to a fraction of the panel height and
 * kept within 0 to 1.
 */
package com.dalbenia.mobile.feature.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

internal class AssistantDragSnap(
    private val assistantSlide: Animatable<Float, AnimationVector1D>,
    private val dy: Float,
    private val assistantPanelH: MutableState<Float>
) {
    suspend fun start() {
        val h = assistantPanelH.value
        // Example: offset 0.5, dy 100 and height 400 give 0.75.
        assistantSlide.snapTo((assistantSlide.value + dy / h).coerceIn(0f, 1f))
    }
}
