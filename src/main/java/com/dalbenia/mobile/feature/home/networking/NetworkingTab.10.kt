package com.dalbenia.mobile.feature.home.networking

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.feature.home.components.SectionHeader

/**
 * A 999 dp radius exceeds half of any height used here, giving a full pill shape.
 */
private val Chip = RoundedCornerShape(999.dp)

/** Barra de "popularidad" animada. */
@Composable
private fun PopularityBar(fraction: Float) {
    // The target is clamped to 0..1, so 1.3 shows a full bar and -0.2 an empty one; each change
    // animates over 420 ms.
    val animated by animateFloatAsState(
        targetValue = fraction.coerceIn(0f, 1f),
        animationSpec = tween(durationMillis = 420),
        label = "popbar",
    )
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(7.dp)
            .clip(Chip)
            .background(DalbeniaSummit.trackBg),
        contentAlignment = Alignment.TopStart,
    ) {
        // The fill is drawn only once the animated value is above zero, so at zero only the track
        // shows.
        if (animated > 0f) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(animated)
                    .height(7.dp)
                    .clip(Chip)
                    .background(
                        Brush.horizontalGradient(listOf(DalbeniaSummit.primaryStrong, DalbeniaSummit.secondary)),
                    ),
            )
        }
    }
}

/** Botón Unirme / Unido ✓. */
@Composable
private fun JoinButton(enrolled: Boolean, full: Boolean, busy: Boolean, onClick: () -> Unit) {
    // Being full blocks only users who are not enrolled; an enrolled user keeps the button
    // enabled.
    val blocked = full && !enrolled
    // While busy the button is disabled whatever the other flags are, so taps are ignored until it
    // settles.
    val enabled = !busy && !blocked
    val container = when {
        enrolled -> DalbeniaSummit.primarySoft
        else -> DalbeniaSummit.primaryStrong
    }
    val content = when {
        enrolled -> DalbeniaSummit.primaryInk
        else -> Color.White
    }
    Button(
        onClick = onClick,
        enabled = enabled,
        shape = Chip,
        colors = ButtonDefaults.buttonColors(
            containerColor = container,
            contentColor = content,
            disabledContainerColor = DalbeniaSummit.trackBg,
            disabledContentColor = DalbeniaSummit.textFaint,
        ),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp),
    ) {
        // The spinner replaces the label while busy, and it keeps its own color because the
        // disabled colors are in effect.
        if (busy) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = DalbeniaSummit.primaryInk,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = when {
                    enrolled -> "Unido ✓"
                    blocked -> "Lleno"
                    else -> "Unirme"
                },
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** Cabecera de sección con subtítulo. */
@Composable
internal fun SectionTitle(title: String, subtitle: String, trailing: @Composable () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 gives the texts the remaining width, so the trailing content keeps its natural
        // size.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            SectionHeader(title = title)
            Text(subtitle, color = DalbeniaSummit.textSecondary, fontSize = 13.sp)
        }
        trailing()
    }
}
