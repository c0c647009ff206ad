/*
 * The header row for the step flows: a circular back button, a track whose fill animates to
 * `progress`, and an "n/total" counter. The button takes its fixed size, and the counter takes its
 * text width. The track takes all the width left between them.
 */
package com.dalbenia.mobile.feature.onboarding.components.quick

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.Dalbenia

/**
 * Header of the quick and CV flows: a back button, a track filled to [progress] (0..1) and the
 * step counter "n/total" from the 0-based [currentStepIndex].
 */
@Composable
fun QuickProgressBar(
    progress: Float,
    currentStepIndex: Int,
    totalSteps: Int,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // `progress` is clamped to 0..1 before animating, and each change tweens over 300ms from the
    // current fill. For example, going from 0.25 to 0.5 slides the bar rather than jumping.
    val fill by animateFloatAsState(progress.coerceIn(0f, 1f), tween(300), label = "quick-progress")
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back glyph is a plain text character, so the `semantics` block gives screen readers
        // the "Atrás" label instead.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .border(1.dp, Dalbenia.colors.border, CircleShape)
                .clickable(onClick = onBack)
                .semantics { contentDescription = "Atrás" },
            contentAlignment = Alignment.Center,
        ) {
            Text("‹", color = Dalbenia.colors.onSurface, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        // `weight(1f)` lets the track stretch over whatever width the button and the counter leave
        // free.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(6.dp)
                .clip(CircleShape)
                .background(Dalbenia.colors.borderSubtle),
        ) {
            // The fill width is the animated fraction of the track, and the track's clip rounds
            // its ends.
            Box(Modifier.fillMaxWidth(fill).fillMaxHeight().background(Dalbenia.colors.brandPrimary))
        }
        // The counter converts the 0-based index into a 1-based step, so index 2 of 5 shows "3/5".
        // Neither value is clamped here.
        Text(
            text = "${currentStepIndex + 1}/$totalSteps",
            color = Dalbenia.colors.onSurfaceMuted,
            style = MaterialTheme.typography.labelMedium.copy(fontSize = 12.sp, fontWeight = FontWeight.SemiBold),
        )
    }
}
