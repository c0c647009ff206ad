/*
 * Renders the season header on a brand gradient: the name and days left, the league and season XP,
 * a progress bar, and the XP still needed for the next league. The league label, the bar fraction
 * and the next threshold all come from LeagueInfo, given the season's league. When LeagueInfo.next
 * returns null, the last line is left out.
 */
package com.dalbenia.mobile.feature.home.components.juegos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.feature.home.state.SeasonInfo

/** The current season: name, days left, my league, my season XP and the way to the next league. */
@Composable
fun SeasonBanner(season: SeasonInfo, modifier: Modifier = Modifier) {
    val next = LeagueInfo.next(season.league)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(Brush.linearGradient(DalbeniaSummit.brandStops))
            .padding(16.dp),
    ) {
        Row {
            Text(season.name, modifier = Modifier.weight(1f), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // Only a value of exactly 1 uses the singular; 0 reads "Quedan 0 días".
            Text(
                if (season.daysLeft == 1) "Queda 1 día" else "Quedan ${season.daysLeft} días",
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 12.sp,
            )
        }
        Spacer(Modifier.height(6.dp))
        Text(
            "Liga ${LeagueInfo.label(season.league)} · ${season.seasonXp} XP esta temporada",
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(Modifier.height(10.dp))
        // A 6dp track of translucent white, clipped to fully round ends; the clip also rounds the
        // white fill drawn inside it.
        Column(
            Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(999.dp)).background(Color.White.copy(alpha = 0.25f)),
        ) {
            // The fill's width is the fraction LeagueInfo.progress returns for this league and XP;
            // for example, 0.4 fills 40% of the track.
            Spacer(
                Modifier.fillMaxWidth(LeagueInfo.progress(season.league, season.seasonXp.toLong()))
                    .height(6.dp).background(Color.White),
            )
        }
        if (next != null) {
            Spacer(Modifier.height(6.dp))
            // The remaining XP is the next floor minus the current season XP, never below zero. A
            // floor of 1000 with 750 XP gives "250 XP para …", while 1200 XP gives 0.
            Text(
                "${(next.floor - season.seasonXp).coerceAtLeast(0)} XP para ${next.label}",
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 12.sp,
            )
        }
    }
}
