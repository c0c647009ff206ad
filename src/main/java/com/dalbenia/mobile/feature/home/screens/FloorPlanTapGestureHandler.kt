/*
 * Handles double taps on the floor plan by animating scale and offset together: a tap near the
 * fitted scale zooms in toward the tapped point, and a tap when already zoomed returns to the
 * fitted view. The two animations are launched separately in the shared scope, so they run at the
 * same time.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FloorPlanTapGestureHandler(
    private val scale: Animatable<Float, AnimationVector1D>,
    private val vpW: Float,
    private val vpH: Float,
    private val scope: CoroutineScope,
    private val quarters: MutableIntState,
    private val fitH: Float,
    private val fitW: Float,
    private val offset: Animatable<Offset, AnimationVector2D>,
) : PointerInputEventHandler {
    /**
     * Any scale below 1.05 counts as fitted, so a tap then zooms in.
     */
    override suspend fun PointerInputScope.invoke() {
        // Double tap toggles between the fitted view and a 2.5x zoom on the tapped point.
        detectTapGestures(onDoubleTap = { tap ->
            val zoomIn = scale.value < 1.05f
            val target = if (zoomIn) 2.5f else 1f
            val center = Offset(vpW / 2f, vpH / 2f)
            val targetOffset = if (zoomIn) {
                // A tap 100 px left of centre with target 2.5 gives an x offset of 100 × 1.5 =
                // 150, which clampOffset then bounds for the rotation and fitted size.
                clampOffset(quarters, fitW, fitH, vpW, vpH, (center - tap) * (target - 1f), target)
            } else {
                // Zooming out drops any pan along with the scale.
                Offset.Zero
            }
            scope.launch { scale.animateTo(target) }
            scope.launch { offset.animateTo(targetOffset) }
        })
    }
}
