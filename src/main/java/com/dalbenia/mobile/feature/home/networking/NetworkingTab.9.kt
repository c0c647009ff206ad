package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import com.dalbenia.mobile.domain.model.NetworkingSession
import java.util.Locale

private val Card18 = RoundedCornerShape(18.dp)
/**
 * A radius far larger than any chip height gives fully rounded pill ends.
 */
private val Chip = RoundedCornerShape(999.dp)

/** One networking session: status chips, title, schedule line, popularity bar and join button. */
@Composable
private fun SessionCard(
    s: NetworkingSession,
    maxRegistered: Int,
    popular: Boolean,
    busy: Boolean,
    onToggle: () -> Unit,
) {
    val hasCapacity = s.capacity > 0
    // Sessions with no capacity (zero or less) are never marked full, however many have
    // registered.
    val full = hasCapacity && s.registered >= s.capacity
    // Fill relative to capacity, or to the busiest session when there is no capacity.
    val frac = s.registered / (if (hasCapacity) s.capacity.toFloat() else maxRegistered.toFloat())
    Column(
        modifier = Modifier.fillMaxWidth().summitCard(Card18).padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The full chip wins over the popular chip, so at most one status chip shows.
            if (full) {
                Text(
                    text = "Lleno",
                    modifier = Modifier
                        .clip(Chip)
                        .background(DalbeniaSummit.accent)
                        .padding(horizontal = 9.dp, vertical = 3.dp),
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
            } else if (popular) {
                Text(
                    text = "\ud83d\udd25 Popular",
                    modifier = Modifier
                        .clip(Chip)
                        .background(DalbeniaSummit.primarySoft)
                        .padding(horizontal = 9.dp, vertical = 3.dp),
                    color = DalbeniaSummit.accent,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            if (s.type.isNotBlank()) {
                Text(
                    text = s.type.uppercase(Locale.ROOT),
                    color = DalbeniaSummit.primaryInk,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = s.title,
                    color = DalbeniaSummit.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Keeping the first 16 characters of an ISO-style timestamp leaves date, hours and
                // minutes, dropping seconds and any zone; the T becomes a space.
                val meta = listOf(s.startsAt.take(16).replace("T", " "), s.location)
                    .filter { it.isNotBlank() }
                    .joinToString(" \u00b7 ")
                if (meta.isNotBlank()) {
                    Text(
                        text = meta,
                        color = DalbeniaSummit.textSecondary,
                        fontSize = 12.sp,
                    )
                }
                PopularityBar(frac)
                Text(
                    text = when {
                        // Full is checked first, so the remaining count below is never negative.
                        hasCapacity && full -> "Lleno \u00b7 ${s.registered}/${s.capacity} cupos"
                        // For 12 of 20 registered this reads "12/20 · quedan 8".
                        hasCapacity -> "${s.registered}/${s.capacity} \u00b7 quedan ${s.capacity - s.registered}"
                        // Without a capacity only the raw count is shown.
                        s.registered > 0 -> "${s.registered} van"
                        else -> "S\u00e9 el primero en unirte"
                    },
                    color = DalbeniaSummit.textFaint,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
            JoinButton(s.enrolled, full, busy, onToggle)
        }
    }
}
