/*
 * Draws a pill-shaped VIP label on a coin-colored gradient with a white highlight that sweeps
 * across it repeatedly. An infinite transition drives a value from 0 to 1 over 1800 ms with linear
 * easing, and the draw block turns that value into a horizontal position for a translucent
 * diagonal band painted over the content.
 */
package com.dalbenia.mobile.designsystem.components.reward

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp

import com.dalbenia.mobile.designsystem.AeCoinPalette

/** Insignia VIP con barrido de luz. */
@Composable
fun VipBadge(modifier: Modifier = Modifier, label: String = "VIP") {
    val t = rememberInfiniteTransition(label = "vip")
    // Restart mode jumps back to 0 rather than reversing, so the band always travels left to
    // right.
    val sweep by t.animateFloat(
        0f, 1f,
        animationSpec = infiniteRepeatable(tween(1800, easing = LinearEasing), RepeatMode.Restart),
        label = "sweep",
    )
    // Clipping comes first so the background and the band stay inside the rounded shape, and a
    // 999.dp radius keeps the ends fully round at any height; padding comes last so the band spans
    // the whole pill.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .background(Brush.linearGradient(listOf(AeCoinPalette.Coin2, AeCoinPalette.Coin)))
            .drawWithContent {
                // Drawing the content first puts the highlight above the background and the text.
                drawContent()
                val w = size.width
                // For a width of 100 px, x runs from -60 to 120 and the band is 40 px wide, so it
                // starts fully off the left edge and ends fully past the right edge.
                val x = lerp(-w * 0.6f, w * 1.2f, sweep)
                drawRect(
                    Brush.linearGradient(
                        colors = listOf(Color.Transparent, Color.White.copy(alpha = 0.45f), Color.Transparent),
                        start = Offset(x, 0f),
                        end = Offset(x + w * 0.4f, size.height),
                    ),
                )
            }
            .padding(horizontal = 12.dp, vertical = 5.dp),
    ) {
        Text(label, color = AeCoinPalette.CoinInk, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
    }
}
