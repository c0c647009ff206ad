/*
 * Holds two shared composable lambdas, an 18dp coin disc and an 18dp flame icon, so each icon is
 * defined once and reused wherever it is needed.
 */
package com.dalbenia.mobile.feature.home.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.components.reward.AeCoinDisc

import compose.icons.TablerIcons
import compose.icons.tablericons.Flame

internal object ComposableSingletons {
    val coinIcon: @Composable () -> Unit = {
        AeCoinDisc(size = 18.dp)
    }
    /**
     * The icon has a null content description and is tinted with StreakInk.
     */
    val flameIcon: @Composable () -> Unit = {
        Icon(
            TablerIcons.Flame,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = StreakInk
        )
    }
}
