/*
 * Shows an informational sheet about conversation time through the shared sheet portal instead of
 * composing it in place. VoiceInfoSheet turns changes in the visible flag into portal show or
 * dismiss calls. The portal then renders InfoBody with its own haze state and dismiss action.
 * InfoBody stacks a heading, an optional quota-used notice and one InfoRowUi per TIME_INFO entry.
 */
package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.sheet.DalbeniaBlurSheet
import com.dalbenia.mobile.designsystem.components.sheet.LocalSheetPortal
import dev.chrisbanes.haze.HazeState

/** Explica cómo funciona el tiempo de conversación; muestra un aviso si ya se agotó. Lista de filas estática. */
@Composable
fun VoiceInfoSheet(visible: Boolean, expired: Boolean, onDismiss: () -> Unit) {
    val portal = LocalSheetPortal.current
    // The portal lambda reads these updated states, so it sees the latest expired flag and
    // callback without restarting the effect. Without them it would keep the values captured when
    // the sheet was first shown.
    val expiredNow by rememberUpdatedState(expired)
    val onDismissNow by rememberUpdatedState(onDismiss)
    // Keyed only on visible, so the effect reruns when visibility flips. A change to expired alone
    // never reopens the sheet.
    LaunchedEffect(visible) {
        // The body's dismiss first closes the portal sheet, then notifies the caller, so both
        // sides agree the sheet is gone.
        if (visible) portal.show { state, dismiss ->
            InfoBody(state, onDismiss = { dismiss(); onDismissNow() }, expired = expiredNow)
        } else {
            // Closes the sheet from outside when visible turns false. This also runs on first
            // composition if visible starts as false.
            portal.dismiss()
        }
    }
}

@Composable
private fun InfoBody(state: HazeState, onDismiss: () -> Unit, expired: Boolean) {
    DalbeniaBlurSheet(
        hazeState = state,
        onDismiss = onDismiss,
        panelBackground = { GlassPanel(state, Modifier.fillMaxSize(), 28.dp) },
        containerColor = Color.Transparent,
        maxHeightFraction = 0.74f,
    ) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 22.dp).padding(bottom = 26.dp)) {
            Text("¿Cómo funciona el tiempo?", color = DalbeniaSummit.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(2.dp))
            Text("Así cuidamos tu conversación con AECODITO", color = DalbeniaSummit.textSecondary, fontSize = 13.sp)
            if (expired) {
                Spacer(Modifier.height(16.dp))
                Column(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp))
                        .background(DalbeniaSummit.primary.copy(alpha = 0.16f)).padding(14.dp),
                ) {
                    Text("Ya usaste tus charlas de hoy 🌙", color = DalbeniaSummit.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(3.dp))
                    Text(
                        "Se renuevan mañana. ¿Quieres seguir hablando? Hazte VIP para más tiempo.",
                        color = DalbeniaSummit.textSecondary, fontSize = 12.sp,
                    )
                }
            }
            Spacer(Modifier.height(18.dp))
            // A spacer goes only before rows after the first, so gaps fall between rows. Three
            // rows get two 14dp gaps, and an empty list adds nothing.
            TIME_INFO.forEachIndexed { i, row ->
                if (i > 0) Spacer(Modifier.height(14.dp))
                InfoRowUi(row)
            }
        }
    }
}

@Composable
private fun InfoRowUi(row: TimeInfoRow) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // RoundedCornerShape(50) means fifty percent corners, so the 40dp box becomes a circle
        // behind the icon text.
        Box(
            Modifier.size(40.dp).clip(RoundedCornerShape(50)).background(Color.White.copy(alpha = 0.08f)),
            contentAlignment = Alignment.Center,
        ) { Text(row.icon, fontSize = 19.sp) }
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column the width left after the icon and spacer, so a long
        // detail wraps instead of overflowing the row.
        Column(Modifier.weight(1f)) {
            Text(row.title, color = DalbeniaSummit.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(1.dp))
            Text(row.detail, color = DalbeniaSummit.textSecondary, fontSize = 12.sp)
        }
    }
}
