package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeEffectScope
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect

/**
 * Frosted "glass" panel: blurs whatever [hazeState] samples behind it, with a translucent
 * [tint], a light noise texture and rounded top corners of [topRadius].
 */
@Composable
fun GlassPanel(
    hazeState: HazeState,
    modifier: Modifier = Modifier,
    topRadius: Dp = 28.dp,
    tint: Color = Color.White.copy(alpha = 0.68f),
    blur: Dp = 30.dp,
) {
    // Stable block (re-creates only if these change) so hazeEffect stores it cheaply.
    val effect = remember(blur, tint) {
        { he: HazeEffectScope ->
            he.blurRadius = blur
            he.tints = listOf(HazeTint(tint))
            // The noise factor adds the light grain texture on top of the blur and tint.
            he.noiseFactor = 0.05f
        }
    }
    // clip comes before hazeEffect so the blur is drawn inside the rounded top corners. The Box
    // has no children, so its size comes only from modifier.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(topStart = topRadius, topEnd = topRadius))
            .hazeEffect(hazeState, block = effect),
    )
}
