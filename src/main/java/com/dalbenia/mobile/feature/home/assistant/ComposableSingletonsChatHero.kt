/*
 * Provides one stored composable lambda, run inside an AnimatedVisibilityScope, that draws the
 * chat hero's centered subtitle followed by a version chip.
 */
package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit

/**
 * Subtítulo y chip de versión del héroe del chat, mostrados dentro de un AnimatedVisibility.
 */
internal object ComposableSingletonsChatHero {
val chatHeroLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = "Tu copiloto de IA para AEC",
                color = DalbeniaSummit.textSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(18.dp))
            VersionChip("v0.1.0 · demo")
            // The spacing is uneven: 18 dp separates the subtitle from the chip. This 24 dp spacer
            // sits inside the column, so it adds to the hero's measured height rather than acting
            // as outside margin.
            Spacer(Modifier.height(24.dp))
        }
    }
}
