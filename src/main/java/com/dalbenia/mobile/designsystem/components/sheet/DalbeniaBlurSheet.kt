package com.dalbenia.mobile.designsystem.components.sheet

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.DalbeniaSummit

import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Bottom sheet that slides up over a blurred, dimmed backdrop. [content] is a slot that
 * receives a close action which animates the panel out and then calls [onDismiss].
 *
 * Dragging:
 * - Dragging **down** (handle, body, or an inner scroll with nothing left to scroll)
 *   lowers the sheet's progress toward 0, sliding the panel down and easing the scrim
 *   and blur. On release, falling below a threshold or moving down fast enough closes
 *   the sheet and calls [onDismiss]; otherwise it springs back open.
 * - Dragging **up** past the fully open position stretches the panel with a damped
 *   rubber-band effect that springs back on release.
 *
 * The blur radius scales from 0 to [maxBlur] with progress.
 */
@Composable
fun DalbeniaBlurSheet(
    hazeState: HazeState,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    maxBlur: Dp = 18.dp,
    scrimAlpha: Float = 0.16f,
    shape: Shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
    containerColor: Color = DalbeniaSummit.surface,
    showHandle: Boolean = true,
    handleColor: Color = DalbeniaSummit.borderStrong,
    /** Drag the whole panel (handle + body). When false, only the handle drags and the body forwards nested scroll. */
    draggableBody: Boolean = true,
    /** Max height of the panel as a fraction of the container. */
    maxHeightFraction: Float = 0.92f,
    /** Close when the scrim area is tapped. */
    dismissOnScrimTap: Boolean = true,
    /**
     * Custom panel background, rendered inside the clipped panel under the content
     * layer. `null` = flat [containerColor].
     */
    panelBackground: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.(onClose: () -> Unit) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // progress: 1 = fully up (full blur/scrim), 0 = fully minimized (released).
    val progress = remember { Animatable(0f) }
    // Placeholder height used until onSizeChanged reports the real one. Every pixel-to-progress
    // conversion divides by this value, so it must stay positive.
    val panelPx = remember { mutableFloatStateOf(3000f) }
    val maxOverPx = with(density) { 40.dp.toPx() }
    // Raw finger travel past the fully open position, in pixels. overStretch holds the damped
    // value that is actually drawn.
    val overRaw = remember { mutableFloatStateOf(0f) }
    val overStretch = remember { Animatable(0f) }

    // Open animation.
    LaunchedEffect(Unit) { progress.animateTo(1f, spring(dampingRatio = 0.86f, stiffness = 400f)) }

    val draggableState = rememberDraggableState { delta ->
        dragMove(progress, scope, panelPx, overRaw, overStretch, maxOverPx, delta)
    }
    // The nested-scroll connection is remembered without keys, so it reads onDismiss through this
    // state to call the latest lambda, not the first one.
    val latestOnDismiss = rememberUpdatedState(onDismiss)
    val dragModifier = Modifier.draggable(
        state = draggableState,
        orientation = Orientation.Vertical,
        onDragStopped = { settleOrClose(scope, overRaw, overStretch, progress, onDismiss, it) },
    )
    // Close action for the scrim tap and the content slot: animates the panel out,
    // then calls onDismiss.
    val close: () -> Unit = remember(scope, progress, onDismiss) {
        {
            // onDismiss runs only after the slide-out finishes. If the scope is cancelled
            // mid-animation, it is not reached.
            scope.launch {
                progress.animateTo(0f, tween(220))
                onDismiss()
            }
        }
    }

    val nestedScroll = remember {
        object : NestedScrollConnection {
            // Pre-scroll: while the sheet is partly lowered, an upward scroll raises it
            // before the inner content scrolls.
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Upward scroll is taken before the content only while the sheet is lowered. Once
                // fully open, the content scrolls first.
                if (available.y < 0f && progress.value < 1f) {
                    val consumed = dragMove(progress, scope, panelPx, overRaw, overStretch, maxOverPx, available.y)
                    return Offset(0f, consumed)
                }
                // Otherwise the inner content scrolls first.
                return Offset.Zero
            }

            // Post-scroll: whatever the inner content left unconsumed moves the sheet
            // (lowering it or stretching it upward).
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                // Nothing is left over, so the sheet stays put.
                if (available.y == 0f) return Offset.Zero
                val eaten = dragMove(progress, scope, panelPx, overRaw, overStretch, maxOverPx, available.y)
                return Offset(0f, eaten)
            }

            // Fling: releases the stretch; if the sheet is partly lowered, closes or
            // reopens it and consumes the fling, otherwise leaves the fling to the content.
            override suspend fun onPreFling(available: Velocity): Velocity {
                // The stretch springs back on every fling, whether or not the sheet then moves.
                releaseOver(scope, overRaw, overStretch)
                return when {
                    progress.value < 1f -> {
                        // Already dragging/minimizing: snap home or dismiss.
                        if (progress.value < 0.62f || available.y > 1400f) {
                            // Same rule as settleOrClose. Below 0.62 progress, or faster than 1400
                            // px/s downward, closes. The full velocity is consumed so the content
                            // does not fling as well.
                            progress.animateTo(0f, tween(220)); latestOnDismiss.value()
                        } else progress.animateTo(1f, spring(dampingRatio = 0.85f, stiffness = 400f))
                        available
                    }
                    else -> Velocity.Zero
                }
            }
        }
    }

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val panelMaxHeight = maxHeight * maxHeightFraction

        // Scrim + blur backdrop; a tap closes the sheet when dismissOnScrimTap is set.
        Box(
            Modifier.fillMaxSize()
                .hazeEffect(hazeState) {
                    // Reading progress inside the block makes blur and tint follow the animation,
                    // going from none at 0 to full at 1.
                    blurRadius = maxBlur * progress.value
                    // Faint black tint plus a little noise.
                    tints = listOf(HazeTint(Color.Black.copy(alpha = 0.08f * progress.value)))
                    noiseFactor = 0.04f
                }
                .background(Color.Black.copy(alpha = scrimAlpha * progress.value))
                .pointerInput(dismissOnScrimTap, close) {
                    detectTapGestures(onTap = { if (dismissOnScrimTap) close() })
                },
        )

        // Panel, anchored to the bottom and slid down by (1 - progress) of its height.
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .heightIn(max = panelMaxHeight)
                .onSizeChanged { panelPx.floatValue = it.height.toFloat().coerceAtLeast(1f) }
                .graphicsLayer {
                    // With a 600 px panel at progress 0.25, the panel is shifted 450 px down.
                    translationY = panelPx.floatValue * (1f - progress.value)
                    // Overscroll stretch: grow upward from the bottom edge.
                    val s = overStretch.value
                    if (s > 0f) {
                        // The scale adds the stretch in pixels to the height. A 20 px stretch on a
                        // 400 px panel gives 1.05. The bottom origin makes the top edge rise.
                        scaleY = 1f + s / panelPx.floatValue.coerceAtLeast(1f)
                        transformOrigin = TransformOrigin(0.5f, 1f)
                    }
                }
                .clip(shape)
                .then(if (draggableBody) dragModifier else Modifier.nestedScroll(nestedScroll))
                .then(if (panelBackground != null) Modifier.windowInsetsPadding(WindowInsets.ime.union(WindowInsets.navigationBars)) else Modifier),
        ) {
            // Panel background: custom or flat containerColor.
            if (panelBackground != null) Box(Modifier.matchParentSize()) { panelBackground() } else Box(Modifier.matchParentSize().background(containerColor))
            // Insets padding goes on exactly one layer. With a custom background it pads the whole
            // panel. With the flat color, only this column is padded, so the color still fills
            // under the navigation bar and keyboard.
            Column(Modifier.fillMaxWidth().then(if (panelBackground == null) Modifier.windowInsetsPadding(WindowInsets.ime.union(WindowInsets.navigationBars)) else Modifier), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                if (showHandle) {
                    // Drag handle; it drags the sheet unless the whole body already does.
                    Box(
                        Modifier.fillMaxWidth()
                            .then(if (!draggableBody) dragModifier else Modifier)
                            .padding(top = 12.dp, bottom = 4.dp),
                        contentAlignment = Alignment.TopCenter,
                    ) {
                        Box(Modifier.size(width = 40.dp, height = 4.dp).clip(RoundedCornerShape(999.dp)).background(handleColor))
                    }
                }
                // The slot gets the same animated close that the scrim uses.
                content(close)
            }
        }
    }
}

/**
 * Drag/over-scroll step shared by the drag modifier and the nested-scroll connection.
 * A negative [delta] raises the sheet (or stretches it once fully open); a positive one
 * first undoes the stretch, then lowers the sheet.
 * Returns the amount of [delta] consumed in pixels.
 */
private fun dragMove(
    progress: Animatable<Float, AnimationVector1D>,
    scope: CoroutineScope,
    panelPx: MutableFloatState,
    overRaw: MutableFloatState,
    overStretch: Animatable<Float, AnimationVector1D>,
    maxOverPx: Float,
    delta: Float,
): Float {
    // Screen coordinates make a negative delta an upward movement.
    if (delta < 0f) { // dragging UP
        val freeUp = (1f - progress.value) * panelPx.floatValue
        val needed = -delta
        return if (needed <= freeUp) {
            // Converts pixels to progress. With a 800 px panel, an 80 px upward drag adds 0.1.
            scope.launch { progress.snapTo(progress.value + needed / panelPx.floatValue) }
            delta // consumed all
        } else {
            // Hit the top: clamp progress, overshoot as rubber stretch.
            if (progress.value < 1f) scope.launch { progress.snapTo(1f) }
            // Only the part beyond the remaining open distance stretches. With freeUp 10 and
            // needed 30, overRaw grows by 20.
            overRaw.floatValue += (needed - freeUp)
            scope.launch { overStretch.snapTo(rubber(maxOverPx, overRaw.floatValue)) }
            delta
        }
    } else if (overRaw.floatValue > 0f) { // walking stretch back toward 0
        // The whole positive delta goes to undoing the stretch, even if it exceeds it. Lowering
        // only starts with the next delta.
        overRaw.floatValue = (overRaw.floatValue - delta).coerceAtLeast(0f)
        scope.launch { overStretch.snapTo(rubber(maxOverPx, overRaw.floatValue)) }
        return delta
    } else { // retract (drive progress toward 0)
        val np = (progress.value - delta / panelPx.floatValue).coerceIn(0f, 1f)
        // Reports only the pixels actually moved after clamping. At progress 0 this is 0, so the
        // outer scroll can take the rest. With a 800 px panel at 0.05 and a delta of 80, progress
        // becomes 0 and 40 is consumed.
        val consumed = (progress.value - np) * panelPx.floatValue
        scope.launch { progress.snapTo(np) }
        return consumed
    }
}

/**
 * Damped stretch that starts at 0 and approaches maxOver without reaching it. With maxOver 40: raw
 * 40 gives 20, and raw 120 gives 30.
 */
private fun rubber(maxOver: Float, raw: Float): Float = maxOver * (1f - 1f / (1f + raw / maxOver))

private fun releaseOver(
    scope: CoroutineScope,
    overRaw: MutableFloatState,
    overStretch: Animatable<Float, AnimationVector1D>,
) {
    // When there is no stretch, no spring is started.
    if (overRaw.floatValue != 0f) {
        overRaw.floatValue = 0f
        scope.launch { overStretch.animateTo(0f, spring(dampingRatio = 0.62f, stiffness = 1500f)) }
    }
}

/** Releases the stretch, then either animates the sheet closed and calls [onDismiss], or springs it back open. */
private fun settleOrClose(
    scope: CoroutineScope,
    overRaw: MutableFloatState,
    overStretch: Animatable<Float, AnimationVector1D>,
    progress: Animatable<Float, AnimationVector1D>,
    onDismiss: () -> Unit,
    velocity: Float = 0f,
) {
    releaseOver(scope, overRaw, overStretch)
    scope.launch {
        // Positive velocity is downward, in pixels per second.
        if (progress.value < 0.62f || velocity > 1400f) {
            progress.animateTo(0f, tween(220))
            onDismiss()
        } else {
            progress.animateTo(1f, spring(dampingRatio = 0.85f, stiffness = 400f))
        }
    }
}
