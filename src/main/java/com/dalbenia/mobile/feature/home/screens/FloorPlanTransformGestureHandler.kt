/*
 * Turns pinch and pan gestures into immediate scale and offset updates for the floor plan. The
 * scale stays between 1 and 5, and clampOffset bounds the offset for the current rotation and
 * fitted size.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FloorPlanTransformGestureHandler(
    private val scale: Animatable<Float, AnimationVector1D>,
    private val vpW: Float,
    private val vpH: Float,
    private val offset: Animatable<Offset, AnimationVector2D>,
    private val scope: CoroutineScope,
    private val quarters: MutableIntState,
    private val fitH: Float,
    private val fitW: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures { centroid, pan, zoom, _ ->
            val newScale = (scale.value * zoom).coerceIn(1f, 5f)
            // This is the zoom actually applied after clamping: at scale 5 with zoom 1.2, newScale
            // stays 5 and appliedZoom is 1, so only the pan moves the plan.
            val appliedZoom = newScale / scale.value
            val center = Offset(vpW / 2f, vpH / 2f)
            // Zoom around the gesture centroid, then apply the pan.
            val raw = (centroid - center) * (1f - appliedZoom) + offset.value * appliedZoom + pan
            scope.launch { scale.snapTo(newScale) }
            // The offset is clamped against newScale because the launched scale snap may not have
            // run yet.
            scope.launch { offset.snapTo(clampOffset(quarters, fitW, fitH, vpW, vpH, raw, newScale)) }
        }
    }
}
