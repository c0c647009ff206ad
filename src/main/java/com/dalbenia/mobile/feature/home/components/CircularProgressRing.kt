/*
 * Draws a ring showing done out of total on a Canvas, with a text label centred over it. The
 * fraction is computed from the inputs, clamped to 0..1 and animated, and the animated value sets
 * how far the coloured arc sweeps over a full grey track.
 */
package com.dalbenia.mobile.feature.home.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit

/**
 * Anillo de progreso circular (Canvas). Se anima con un tween (FastOutSlowInEasing) al cambiar
 * `done/total`.
 */
@Composable
fun CircularProgressRing(
    done: Int,
    total: Int,
    modifier: Modifier = Modifier,
    size: Dp = 64.dp,
    stroke: Dp = 6.dp,
    label: String? = null,
) {
    // Returns 0 when total is zero or negative, so there is no division by zero. For example, done
    // 3 and total 4 give 0.75, while done 5 and total 4 give 1.25, which the next step clamps to
    // 1.
    val targetProgress = if (total <= 0) 0f else done.toFloat() / total
    // Each new target restarts the animation from the current value: it waits 250 ms, then runs
    // for 900 ms. Reading `progress` inside the Canvas redraws the arc on every frame.
    val progress by animateFloatAsState(
        targetValue = targetProgress.coerceIn(0f, 1f),
        animationSpec = tween(durationMillis = 900, delayMillis = 250, easing = FastOutSlowInEasing),
        label = "ring",
    )
    // The Box and the Canvas share the same size, so the centred Text sits in the middle of the
    // ring.
    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.size(size)) {
            // A stroke is centred on its path, so both arcs are inset by half the stroke width and
            // shrunk by the full width. This keeps the stroke inside the canvas: a 64dp ring with
            // a 6dp stroke draws within a 58dp box offset by 3dp.
            val strokePx = stroke.toPx()
            val inset = strokePx / 2f
            val ringArea = Size(this.size.width - strokePx, this.size.height - strokePx)
            // Track
            drawArc(
                color = DalbeniaSummit.trackBg,
                startAngle = 0f,
                sweepAngle = 360f,
                useCenter = false,
                topLeft = Offset(inset, inset),
                size = ringArea,
                style = Stroke(width = strokePx, cap = StrokeCap.Round),
            )
            // Progress — sweep gradient desde arriba (-90°).
            drawArc(
                brush = Brush.sweepGradient(
                    listOf(DalbeniaSummit.primary, DalbeniaSummit.secondary, DalbeniaSummit.primary),
                ),
                startAngle = -90f,
                sweepAngle = progress * 360f,
                useCenter = false,
                topLeft = Offset(inset, inset),
                size = ringArea,
                style = Stroke(width = strokePx, cap = StrokeCap.Round),
            )
        }
        // A null label falls back to "done/total", but an empty label shows nothing. The font size
        // scales with the ring: 64dp gives about 14sp.
        Text(
            text = label ?: "$done/$total",
            color = DalbeniaSummit.primaryInk,
            fontSize = (size.value * 0.22f).sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
