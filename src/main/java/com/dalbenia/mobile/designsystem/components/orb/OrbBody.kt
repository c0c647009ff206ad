/*
 * Draws an animated orb from two stacked layers of the same shader box, which share one rotation
 * angle and five colors and are clipped to a circle. The lower body layer is lightly blurred. The
 * upper glow layer is blurred twice as much and blended onto the body with an overlay paint. One
 * infinite transition drives both the rotation and a breathing scale. Thinking speeds up the
 * rotation, and breathing or thinking turns on a 4% pulse.
 */
package com.dalbenia.mobile.designsystem.components.orb

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.dalbenia.mobile.designsystem.components.orb.internal.OrbBodyShaderBox
import kotlin.math.PI
import kotlin.math.max

@Composable
internal fun OrbBody(
    modifier: Modifier = Modifier,
    size: Dp,
    colors: DalbeniaOrbColors,
    animationDurationMs: Int,
    breathing: Boolean,
    thinking: Boolean,
) {
    val sizePx = with(LocalDensity.current) { size.toPx() }
    // The blur is 1.5% of the orb's pixel size with a 4px floor; a 200px orb gives 3px, so 4px is
    // used, while a 400px orb gives 6px.
    val bodyBlurRadiusDp = with(LocalDensity.current) { max(sizePx * 0.015f, 4f).toDp() }
    val glowBlurRadiusDp = bodyBlurRadiusDp * 2f
    // Thinking shortens each rotation pass to 35% of the given duration, so 1000ms becomes 350ms.
    val animationPassDurationMs = if (thinking) {
        (animationDurationMs * 0.35f).toInt()
    } else {
        animationDurationMs
    }
    // A breath cycle lasts 1.7 passes; with a 1000ms pass that is 1700ms, run as 850ms out and
    // 850ms back.
    val breathDurationMs = (animationPassDurationMs * 1.7f).toInt()

    val transition = rememberInfiniteTransition(label = "orb-body")
    // The angle sweeps one full turn linearly per pass, then jumps back to zero.
    val angle by transition.animateFloat(
        initialValue = 0f,
        targetValue = (PI * 2f).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = animationPassDurationMs,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Restart,
        ),
        label = "orb-body-angle",
    )

    val breath by transition.animateFloat(
        initialValue = 1f,
        targetValue = if (breathing || thinking) 1.04f else 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = breathDurationMs / 2,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "orb-body-breath",
    )

    // Remembered so that recompositions reuse one Paint instead of building a new one each time.
    val glowOverlayPaint = remember {
        Paint().apply {
            blendMode = BlendMode.Overlay
            alpha = 0.75f
        }
    }

    Box(
        modifier = modifier
            .size(size)
            .graphicsLayer {
                scaleX = breath
                scaleY = breath
                // Offscreen compositing draws the orb into its own buffer, so the overlay blend
                // acts on the body layer rather than on whatever lies behind the orb.
                compositingStrategy = CompositingStrategy.Offscreen
            }
            .clip(CircleShape),
        contentAlignment = Alignment.TopStart,
    ) {
        OrbBodyShaderBox(
            angle,
            colors.c1,
            colors.c2,
            colors.c3,
            colors.c4,
            colors.c5,
            1.5f,
            Modifier
                .fillMaxSize()
                .blur(bodyBlurRadiusDp),
        )

        Box(
            modifier = Modifier
                .fillMaxSize()
                .drawWithContent {
                    // Composite the glow layer onto the body through the overlay paint.
                    drawIntoCanvas { canvas ->
                        canvas.saveLayer(Rect(Offset.Zero, this.size), glowOverlayPaint)
                        // The glow is drawn into the saved layer. The paint's overlay blend and
                        // 0.75 alpha are applied only when the matching restore merges that layer
                        // onto the body.
                        drawContent()
                        canvas.restore()
                    }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // The glow uses the same angle and colors as the body, so the two layers stay in step.
            OrbBodyShaderBox(
                angle,
                colors.c1,
                colors.c2,
                colors.c3,
                colors.c4,
                colors.c5,
                2.6f,
                Modifier
                    .fillMaxSize()
                    .blur(glowBlurRadiusDp),
            )
        }
    }
}
