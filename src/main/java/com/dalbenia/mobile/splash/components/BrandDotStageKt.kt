/*
 * Draws the splash brand mark as a full-size box that fades with the entrance, holding a white
 * outer circle with an indigo centre dot and a white dot that slides in from the left. Each
 * animated value comes in as a lambda and is read only inside graphicsLayer or drawBehind. New
 * frames therefore redraw or update the layer without recomposing. The caller supplies the
 * entrance alpha plus the slingshot and expansion progress, each expected around 0..1.
 */
@file:JvmName("BrandDotStageKt")

package com.dalbenia.mobile.splash.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.DalbeniaBrand
import com.dalbenia.mobile.splash.SplashTokens

@Composable
internal fun BrandDotStage(
    entranceAlpha: () -> Float,
    slingshotProgress: () -> Float,
    expansionProgress: () -> Float,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .graphicsLayer { alpha = entranceAlpha() },
        contentAlignment = Alignment.Center,
    ) {
        // Outer circle — 96dp diameter, scaled up with expansion progress.
        Box(
            modifier = Modifier
                .size(SplashTokens.OuterCircleRadiusDp.dp * 2f)
                .graphicsLayer {
                    // Linear blend from ExpansionScaleFrom to ExpansionScaleTo; a progress of 0.5
                    // gives 1 + 0.5 × 9 = 5.5.
                    val scale = SplashTokens.ExpansionScaleFrom +
                        expansionProgress() * (SplashTokens.ExpansionScaleTo - SplashTokens.ExpansionScaleFrom)
                    scaleX = scale
                    scaleY = scale
                }
                .clip(CircleShape)
                .background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            val dotShape = CircleShape
            // This dot is a child of the scaled circle, so it grows with it; at a scale of 5.5 it
            // is about 132dp across.
            Box(
                modifier = Modifier
                    .size(SplashTokens.InnerDotRadiusDp.dp * 2f)
                    .clip(dotShape)
                    // IndigoCore dot that turns White once expansion passes 2%.
                    .drawBehind {
                        // The colour choice is made at draw time, so crossing the 0.02 threshold
                        // only redraws the dot.
                        drawRect(
                            if (expansionProgress() > 0.02f) Color.White
                            else DalbeniaBrand.IndigoCore,
                        )
                    },
            )
        }
        // Inner dot on top of outer circle — slingshot offset from -SlingshotOffsetDp.dp → 0.
        Box(
            modifier = Modifier
                .size(SplashTokens.InnerDotRadiusDp.dp * 2f)
                .graphicsLayer {
                    val offsetPx = SplashTokens.SlingshotOffsetDp.dp.toPx()
                    // A progress of 0 places the dot 92dp to the left, and 1 centres it. A
                    // progress below 0 pushes the dot further left.
                    translationX = offsetPx * (slingshotProgress() - 1f)
                }
                .clip(CircleShape)
                .background(Color.White),
        )
    }
}
