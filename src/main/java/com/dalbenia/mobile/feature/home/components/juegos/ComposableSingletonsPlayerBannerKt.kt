package com.dalbenia.mobile.feature.home.components.juegos

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.components.reward.AeCoinDisc

import compose.icons.TablerIcons
import compose.icons.tablericons.Flame

/** Shared leading icons for the player banner. */
internal object ComposableSingletonsPlayerBannerKt {

    /** Small AeCoin disc. */
    internal val coinIcon: @Composable () -> Unit = {
        AeCoinDisc(size = 18.dp)
    }

    /** Streak flame tinted with [StreakInk]. */
    internal val flameIcon: @Composable () -> Unit = {
        Icon(
            imageVector = TablerIcons.Flame,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = StreakInk,
        )
    }
}
