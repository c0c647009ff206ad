package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import kotlin.math.sin

// Indicador de escritura: 3 puntos con un pulso de escala y opacidad
// escalonado entre ellos.
@Composable
fun TypingIndicator(modifier: Modifier = Modifier) {
    val inf = rememberInfiniteTransition(label = "typing")
    // One cycle runs 0 to 1 in 900 ms and restarts; sin repeats every 2π, so the jump back is
    // seamless.
    val phase by inf.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Restart),
        label = "typing-phase",
    )
    Row(
        modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        repeat(3) { i ->
            val t = (sin(((phase + i * 0.22f) * 2f * Math.PI)).toFloat() + 1f) / 2f
            Box(
                Modifier
                    .size(8.dp)
                    .graphicsLayer {
                        // Scale spans 0.7 to 1.2 and alpha 0.4 to 1. A layer scale leaves the 8 dp
                        // layout slot unchanged, so the spacing stays fixed.
                        scaleX = 0.7f + 0.5f * t
                        scaleY = 0.7f + 0.5f * t
                        alpha = 0.4f + 0.6f * t
                    }
                    .clip(CircleShape)
                    .background(DalbeniaSummit.primary),
            )
        }
    }
}
