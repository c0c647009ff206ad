package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit

/**
 * The same shape is used for the clip and the border so the outline matches the fill.
 */
private val Card14 = RoundedCornerShape(14.dp)

// Segmented selector: one tappable card per tab, highlighting the selected one.
@Composable
private fun Segmented(tab: NetTab, onSelect: (NetTab) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Cards follow the declaration order of NetTab, and weight(1f) gives each card an equal
        // width.
        NetTab.entries.forEach { t ->
            val selected = t == tab
            // Clip comes before background and clickable so the fill and ripple stay inside the
            // rounded corners. Padding comes after clickable so the whole card is tappable.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(Card14)
                    .background(if (selected) DalbeniaSummit.primarySoft else DalbeniaSummit.surface)
                    .border(1.dp, if (selected) DalbeniaSummit.primaryStrong.copy(alpha = 0.35f) else DalbeniaSummit.border, Card14)
                    .clickable { onSelect(t) }
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Any entry other than Conecta is labelled "Agenda", so a new NetTab value would
                // also show as "Agenda" until it gets its own label.
                Text(
                    if (t == NetTab.Conecta) "Conecta" else "Agenda",
                    color = if (selected) DalbeniaSummit.primaryStrong else DalbeniaSummit.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
