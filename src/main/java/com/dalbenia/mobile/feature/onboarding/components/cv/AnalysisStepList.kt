/*
 * Renders a checklist of labels that appear one at a time, driven by a counter that a coroutine
 * effect increments on a timer. The counter is the only state: the effect writes it, and each
 * row's AnimatedVisibility reads it, so row i shows once i < shown. Changing `accelerated` or the
 * label count cancels and relaunches the effect, which resumes from the current count because the
 * counter itself is not keyed.
 */
package com.dalbenia.mobile.feature.onboarding.components.cv

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.check_outline
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.Dalbenia
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.painterResource

/**
 * Step checklist that reveals one line per [NODE_INTERVAL_MS], or per
 * [FAST_INTERVAL_MS] once [accelerated] is set.
 *
 * Each revealed line animates in (fade + small rise) and carries a leading
 * check glyph.
 */
@Composable
fun AnalysisStepList(
    labels: List<String>,
    accelerated: Boolean,
    modifier: Modifier = Modifier,
) {
    // Counts revealed rows. `remember` has no keys, so the count survives effect restarts and
    // label changes, but it resets if the composable leaves composition.
    var shown by remember { mutableStateOf(0) }

    // Reveal one step per interval, faster when accelerated. Restarts whenever
    // the cadence flips mid-stream.
    LaunchedEffect(labels.size, accelerated) {
        // Rechecked after each increment. With empty labels nothing runs, and if `shown` already
        // equals or exceeds `labels.size` (for example after the list shrank), the effect exits at
        // once.
        while (shown < labels.size) {
            // The delay comes before the increment, so even the first row waits a full interval:
            // three labels at normal speed appear at 2 s, 4 s and 6 s. Flipping to accelerated
            // cancels a pending delay and starts a fresh 600 ms one.
            delay(if (accelerated) FAST_INTERVAL_MS else NODE_INTERVAL_MS)
            shown++
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Every label is composed up front and only visibility changes. Each entering row slides
        // up from a third of its own height below its slot.
        labels.forEachIndexed { index, label ->
            AnimatedVisibility(
                visible = index < shown,
                enter = fadeIn() + slideInVertically(initialOffsetY = { it / 3 }),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // A 20 dp tinted circle around a 12 dp check leaves a 4 dp ring of 12%-alpha
                    // brand color on each side.
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .clip(CircleShape)
                            .background(Dalbenia.colors.brandPrimary.copy(alpha = 0.12f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A null `contentDescription` keeps the glyph decorative, so accessibility
                        // services announce only the label text.
                        Icon(
                            painterResource(Res.drawable.check_outline),
                            contentDescription = null,
                            modifier = Modifier.size(12.dp),
                            tint = Dalbenia.colors.brandPrimary,
                        )
                    }
                    Text(
                        label,
                        color = Dalbenia.colors.onSurface,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                        ),
                    )
                }
            }
        }
    }
}

private const val NODE_INTERVAL_MS = 2000L // 2 s per step
private const val FAST_INTERVAL_MS = 600L // per step when accelerated
