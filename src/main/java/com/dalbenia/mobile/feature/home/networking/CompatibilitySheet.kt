/*
 * Shows one networking match in a scrollable, blurred bottom sheet: avatar and name, an optional
 * headline, the overall percentage badge, the stated reason, a per-category breakdown, shared
 * interest chips and a connect button. CompatibilitySheet reads every value from the
 * NetworkingMatch it receives, keeps no state of its own and reports back only through the
 * onConnect and onDismiss callbacks. The private Eyebrow and CompatBar helpers keep section labels
 * and progress bars consistent. Tapping connect only calls onConnect, so closing the sheet
 * afterwards is up to the caller.
 */
package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.sheet.DalbeniaBlurSheet
import com.dalbenia.mobile.domain.model.NetworkingMatch
import com.dalbenia.mobile.feature.home.initialsOf
import com.dalbenia.mobile.feature.home.components.eventos.avatarColorFor
import com.dalbenia.mobile.feature.home.components.eventos.SpeakerAvatar
import dev.chrisbanes.haze.HazeState

/**
 * Stateless sheet whose hazeState goes straight to DalbeniaBlurSheet for the blurred backdrop,
 * while onDismiss is called by that sheet and onConnect by the button at the bottom.
 */
@Composable
fun CompatibilitySheet(match: NetworkingMatch, hazeState: HazeState, onConnect: () -> Unit, onDismiss: () -> Unit) {
    DalbeniaBlurSheet(hazeState = hazeState, onDismiss = onDismiss, containerColor = DalbeniaSummit.surface) {
        // Scroll comes before padding in the modifier chain, so the 20dp inset scrolls along with
        // the content instead of staying fixed at the sheet edges.
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Initials and avatar colour both come from match.name, and photoUrl is passed along
            // with them at a size of 72.
            SpeakerAvatar(initialsOf(match.name), avatarColorFor(match.name), match.photoUrl, size = 72)
            Spacer(Modifier.height(14.dp))
            Text(match.name, color = DalbeniaSummit.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            // A blank or whitespace-only headline skips both the text and its spacer, which leaves
            // no empty gap under the name.
            if (match.headline.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(match.headline, color = DalbeniaSummit.textSecondary, fontSize = 15.sp, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(14.dp))
            Text(
                "✦ ${match.matchPercent}% de compatibilidad",
                modifier = Modifier.clip(CircleShape).background(DalbeniaSummit.successSoft)
                    .padding(horizontal = 14.dp, vertical = 7.dp),
                color = DalbeniaSummit.success, fontSize = 13.sp, fontWeight = FontWeight.Bold,
            )

            // Why aecodito connects them.
            Spacer(Modifier.height(20.dp))
            Column(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp)).background(DalbeniaSummit.primarySoft)
                    .padding(16.dp),
            ) {
                Eyebrow("POR QUÉ AECODITO LOS CONECTA")
                Spacer(Modifier.height(8.dp))
                Text(match.reason, color = DalbeniaSummit.textPrimary, fontSize = 14.sp, lineHeight = 20.sp)
            }

            // Compatibility breakdown
            Spacer(Modifier.height(20.dp))
            Column(Modifier.fillMaxWidth()) {
                Eyebrow("COMPATIBILIDAD")
                Spacer(Modifier.height(12.dp))
                CompatBar("Intereses similares", match.breakdown.interests)
                // The interests bar is always drawn, even at 0. Goals and sessions appear only
                // when positive, and each spacer sits inside its own condition so a hidden bar
                // leaves no stray space.
                if (match.breakdown.goals > 0) { Spacer(Modifier.height(12.dp)); CompatBar("Objetivos de carrera", match.breakdown.goals) }
                if (match.breakdown.sessions > 0) { Spacer(Modifier.height(12.dp)); CompatBar("Sesiones compartidas", match.breakdown.sessions) }
            }

            // The whole shared-interests section, label included, is left out when the list is
            // empty.
            if (match.sharedInterests.isNotEmpty()) {
                Spacer(Modifier.height(20.dp))
                Column(Modifier.fillMaxWidth()) {
                    Eyebrow("INTERESES EN COMÚN")
                    Spacer(Modifier.height(12.dp))
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Each interest string becomes a pill, and the 999dp corner radius rounds
                        // it fully; FlowRow wraps the pills onto new lines with 8dp gaps both
                        // ways.
                        match.sharedInterests.forEach { chip ->
                            Text(
                                chip,
                                modifier = Modifier.clip(RoundedCornerShape(999.dp))
                                    .background(DalbeniaSummit.primarySoft)
                                    .padding(horizontal = 12.dp, vertical = 6.dp),
                                color = DalbeniaSummit.primaryInk,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                }
            }

            // The connect button is a plain Text. Because clickable comes before the top padding,
            // the whole 52dp pill responds to taps, and the 15dp top padding pushes the 16sp label
            // roughly to the vertical middle.
            Spacer(Modifier.height(24.dp))
            // Solid primary pill CTA (52dp, full radius).
            Text(
                "+ Conectar",
                modifier = Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(999.dp))
                    .background(DalbeniaSummit.primaryStrong).clickable(onClick = onConnect).padding(top = 15.dp),
                color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Small bold, letter-spaced heading in primaryInk used above each section.
 */
@Composable
private fun Eyebrow(text: String) {
    Text(text, color = DalbeniaSummit.primaryInk, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
}

/**
 * Draws a label row with the percentage, then a 6dp gap and an 8dp rounded track holding the
 * filled part.
 */
@Composable
private fun CompatBar(label: String, value: Int) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), color = DalbeniaSummit.textPrimary, fontSize = 14.sp)
        Text("$value%", color = DalbeniaSummit.success, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
    Spacer(Modifier.height(6.dp))
    Box(Modifier.fillMaxWidth().height(8.dp).clip(CircleShape).background(DalbeniaSummit.trackBg)) {
        // The printed text uses the raw value, but the fill is clamped to 0..100. For example, 45
        // fills 0.45 of the track width, while 130 prints "130%" and fills the whole track.
        Box(Modifier.fillMaxWidth(value.coerceIn(0, 100) / 100f).height(8.dp).clip(CircleShape).background(DalbeniaSummit.success))
    }
}
