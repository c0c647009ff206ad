/*
 * Draws the check-in scanner full screen. The QR scanner fills a black box, a header row on top
 * shows the admitted count and a close button, and a result card at the bottom reflects
 * CheckinViewModel's state. Each scanned text goes straight to the view model's onScanned. The
 * screen only reads state (busy, error, last, admittedCount) and sends taps back through
 * dismissResult and onClose. While a scan is being handled, a spinner takes the card's place.
 */
package com.dalbenia.mobile.feature.home.checkin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.dalbenia.mobile.domain.model.CheckinOutcome

import compose.icons.TablerIcons
import compose.icons.tablericons.X

import org.koin.compose.viewmodel.koinViewModel

/**
 * Card colours, one per outcome; Denied also colours error cards.
 */
private val Admitted = Color(0xFF16A34A)
private val Already = Color(0xFFD97706)
private val Denied = Color(0xFFDC2626)

/**
 * Escáner de check-in del moderador: la cámara lee el QR del asistente, el ingreso se registra y
 * el resultado (admitido, ya ingresó, denegado o el error) queda a la vista hasta tocarlo.
 */
@Composable
fun CheckinScreen(
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CheckinViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    Box(modifier = modifier.background(Color.Black)) {
        // It is drawn first, so the header and the card stack on top of the camera view.
        QrScanner(onScanned = viewModel::onScanned, modifier = Modifier.fillMaxSize())
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Check-in", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("Ingresos registrados: ${state.admittedCount}", color = Color.White.copy(alpha = 0.75f), fontSize = 13.sp)
            }
            Box(
                modifier = Modifier.size(40.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.18f)).clickable(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) {
                Icon(TablerIcons.X, contentDescription = "Cerrar", tint = Color.White, modifier = Modifier.size(20.dp))
            }
        }
        val last = state.last
        val error = state.error
        // The latest answer stays on screen until tapped away or replaced by the next scan.
        val card: Triple<Color, String, String>? = when {
            // Busy is checked first, so a scan in progress hides even an error or a previous
            // result.
            state.busy -> null
            // An error wins over last, and its card gets an empty detail line.
            error != null -> Triple(Denied, error, "")
            last == null -> null
            // Blank parts are dropped before joining. A name, a blank tag and the day label "Día
            // 1" give "name · Día 1", with no empty separator.
            last.outcome == CheckinOutcome.ADMITTED -> Triple(Admitted, "Ingreso registrado", listOf(last.name, last.tag, last.dayLabel).filter { it.isNotBlank() }.joinToString(" · "))
            last.outcome == CheckinOutcome.ALREADY -> Triple(Already, "Ya ingresó", listOf(last.name, last.dayLabel).filter { it.isNotBlank() }.joinToString(" · "))
            else -> Triple(Denied, "Acceso denegado", last.reason)
        }
        Box(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().navigationBarsPadding().padding(16.dp)) {
            // Busy is tested again here because card is null both while busy and when there is
            // nothing to show.
            if (state.busy) {
                CircularProgressIndicator(color = Color.White, modifier = Modifier.align(Alignment.Center))
            } else if (card != null) {
                // Tapping the card calls dismissResult, which clears it through the view model's
                // state.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(card.first)
                        .clickable(onClick = viewModel::dismissResult)
                        .padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(card.second, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // Skipped when blank, so error cards and denials without a reason show only
                    // the title.
                    if (card.third.isNotBlank()) Text(card.third, color = Color.White, fontSize = 14.sp)
                }
            }
        }
    }
}
