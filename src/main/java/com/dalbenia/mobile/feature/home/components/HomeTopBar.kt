/*
 * Draws the home screen's top row: a circular, clickable avatar at the start, then the coin
 * balance and streak count as two pills pushed to the end. The caller supplies all data and the
 * click handler, and the composable only turns the two counts into text.
 */
package com.dalbenia.mobile.feature.home.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.AeCoinPalette
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.feature.home.components.eventos.SpeakerAvatar

/**
 * The streak pill's own background and ink colors, while the coin pill takes its colors from
 * AeCoinPalette.
 */
private val StreakContainer = Color(0xFFFFF1E6)
internal val StreakInk = Color(0xFFE07A1F)

@Composable
fun HomeTopBar(
    initials: String,
    aecoins: Int,
    streak: Int,
    modifier: Modifier = Modifier,
    avatarUrl: String = "",
    onAvatarClick: () -> Unit = {},
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Modifier order matters here. The border is drawn on the full 54dp circle, and the 4dp
        // padding leaves 54 - 2×4 = 46dp inside, matching the avatar's size of 46. Clipping before
        // clickable keeps the touch ripple inside the circle.
        Box(
            modifier = Modifier
                .size(54.dp)
                .border(2.dp, DalbeniaSummit.primaryStrong, CircleShape)
                .padding(4.dp)
                .clip(CircleShape)
                .clickable(onClick = onAvatarClick),
            contentAlignment = Alignment.Center,
        ) {
            SpeakerAvatar(
                text = initials,
                color = DalbeniaSummit.primaryStrong,
                photoUrl = avatarUrl,
                size = 46,
            )
        }

        // This weighted spacer takes all leftover width, so the pills sit flush at the row's end.
        Spacer(modifier = Modifier.weight(1f))

        StatPill(
            value = aecoins.toString(),
            icon = { AeCoinGlyph(modifier = Modifier.size(15.dp)) },
            background = AeCoinPalette.CoinSoft,
            contentColor = AeCoinPalette.CoinInk,
        )
        Spacer(modifier = Modifier.size(8.dp))
        StatPill(
            value = streak.toString(),
            icon = { StreakFlameGlyph(modifier = Modifier.size(15.dp)) },
            background = StreakContainer,
            contentColor = StreakInk,
        )
    }
}
