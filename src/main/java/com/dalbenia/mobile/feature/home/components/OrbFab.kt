/*
 * Shows the home screen's floating button: a breathing orb that starts at scale zero and, after
 * 460 ms, springs up to full size. One Animatable drives both scale and alpha through the graphics
 * layer, so the layout space is taken from the start and only the drawing changes. The bottom
 * padding adds the home bar height, the navigation bar inset and 16dp.
 */
package com.dalbenia.mobile.feature.home.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.orb.DalbeniaOrb
import kotlinx.coroutines.delay

/** Home-scoped orb FAB: orb of size 58 that springs in after a short delay, with a notification dot. */
@Composable
fun OrbFab(onClick: () -> Unit, modifier: Modifier = Modifier) {
    val navBarBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Kept across recompositions so the entrance animation does not restart from zero.
    val scale = remember { Animatable(0f) }
    // Keyed on Unit, this runs once when OrbFab enters composition; leaving and re-entering plays
    // the entrance again.
    LaunchedEffect(Unit) {
        delay(460)
        scale.animateTo(1f, spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow))
    }
    // The bouncy spring overshoots past 1, so the button briefly grows larger than full size;
    // alpha is clamped to 0..1 because opacity cannot go higher. The 64dp box is larger than the
    // 58dp orb so the offset dot fits.
    Box(
        modifier = modifier
            .padding(end = 18.dp, bottom = HomeBottomBarHeight + navBarBottom + 16.dp)
            .size(64.dp)
            .graphicsLayer { scaleX = scale.value; scaleY = scale.value; alpha = scale.value.coerceIn(0f, 1f) },
        contentAlignment = Alignment.Center,
    ) {
        DalbeniaOrb(size = 58.dp, breathing = true, onClick = onClick)
        // 14dp accent notification dot at the top-right corner.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = (-4).dp, y = 4.dp)
                .size(14.dp)
                .clip(CircleShape)
                .background(DalbeniaSummit.accent)
                .border(2.dp, Color.White, CircleShape),
        )
    }
}
