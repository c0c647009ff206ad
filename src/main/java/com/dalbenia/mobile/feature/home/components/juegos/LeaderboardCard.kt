/*
 * Draws a leaderboard card from a list that is already ordered, so the list order is the order on
 * screen. Each entry's own rank, isYou flag and points decide how its row looks, not the row's
 * position in the list. All rows are composed at once with forEach, not lazily, inside one
 * card-shaped Column.
 */
package com.dalbenia.mobile.feature.home.components.juegos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.feature.home.state.LeaderEntry

import kotlinx.collections.immutable.ImmutableList

/** The leaderboard: one row per player (rank, initials, name, points); my row is highlighted. */
@Composable
fun LeaderboardCard(entries: ImmutableList<LeaderEntry>, modifier: Modifier = Modifier) {
    // With an empty list, only the card and its 6dp top and bottom padding are drawn.
    Column(
        modifier = modifier.fillMaxWidth().summitCard(RoundedCornerShape(18.dp)).padding(vertical = 6.dp),
    ) {
        // Entries are not deduplicated: a repeated entry gets a row each time, and every entry
        // with isYou set is highlighted.
        entries.forEach { e ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (e.isYou) DalbeniaSummit.primarySoft else Color.Transparent)
                    .padding(horizontal = 14.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Ranks 1 to 3 take the strong colour and any higher rank takes the secondary one.
                // The fixed 24dp width keeps the avatars in one column across rows as long as the
                // number fits.
                Text(
                    "${e.rank}",
                    modifier = Modifier.width(24.dp),
                    color = if (e.rank <= 3) DalbeniaSummit.primaryStrong else DalbeniaSummit.textSecondary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                Box(
                    modifier = Modifier.size(34.dp).clip(CircleShape).background(DalbeniaSummit.primary),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(e.initials, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                // The name takes the width left over after the rank, the 34dp avatar and the
                // points. It is cut to one line with an ellipsis, so a long name cannot push the
                // points out. The player's own name also gets the " (tú)" suffix and bold weight.
                Text(
                    if (e.isYou) "${e.name} (tú)" else e.name,
                    modifier = Modifier.weight(1f),
                    color = DalbeniaSummit.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = if (e.isYou) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text("${e.points} XP", color = DalbeniaSummit.primaryInk, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
