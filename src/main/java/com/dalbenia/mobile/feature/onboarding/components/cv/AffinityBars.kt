/*
 * Renders the CV's per-domain affinity as labelled horizontal bars. Each entry's value is clamped
 * to 0..1 once, and that single fraction drives both the percentage text and the width of the
 * fill. An empty list returns before anything is emitted, so not even the heading appears.
 */
package com.dalbenia.mobile.feature.onboarding.components.cv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.domain.model.CvDomainAffinity
import kotlin.math.roundToInt

/**
 * One bar per domain of the CV, filled to its affinity (0..1, shown as a percentage). An empty
 * list renders nothing.
 */
@Composable
fun AffinityBars(
    affinity: List<CvDomainAffinity>,
    modifier: Modifier = Modifier,
) {
    // The early return means callers need no emptiness check of their own.
    if (affinity.isEmpty()) return
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            text = "Afinidad por dominio",
            color = Dalbenia.colors.onSurface,
            style = MaterialTheme.typography.titleSmall.copy(fontSize = 13.sp, fontWeight = FontWeight.SemiBold),
        )
        // Values outside 0..1 are clamped before use. For example, 0.734 shows "73%" with the fill
        // at 73% of the width, 1.2 shows "100%" with a full bar, and -0.1 shows "0%" with an empty
        // bar.
        affinity.forEach { domain ->
            val fraction = domain.affinity.toFloat().coerceIn(0f, 1f)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(domain.domainName, color = Dalbenia.colors.onSurface, fontSize = 12.sp)
                Text("${(fraction * 100).roundToInt()}%", color = Dalbenia.colors.onSurfaceMuted, fontSize = 12.sp)
            }
            // The track is clipped to a capsule, so the inner fill also gets rounded ends, since
            // it is drawn inside the clipped track.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .clip(CircleShape)
                    .background(Dalbenia.colors.borderSubtle),
            ) {
                // The fill's width is the fraction of the track's width. For example, 0.5 on a
                // 300dp track fills 150dp.
                Box(Modifier.fillMaxWidth(fraction).fillMaxHeight().background(Dalbenia.colors.brandPrimary))
            }
        }
    }
}
