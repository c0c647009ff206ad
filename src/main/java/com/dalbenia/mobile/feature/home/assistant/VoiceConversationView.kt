/*
 * Draws the full-screen voice session from one VoiceSessionUi snapshot and keeps no state of its
 * own, so it changes only when the caller passes a new session. The session status picks the
 * aurora mood, the orb's breathing or thinking animation and the status label. The remaining and
 * budget seconds drive the countdown ring and the late countdown text, and the amplitude scales
 * the orb. User actions go straight out: back and the X both call onClose, and a voice chip calls
 * onProfile with its entry.
 */
package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.AuroraBackground
import com.dalbenia.mobile.designsystem.components.AuroraMood
import com.dalbenia.mobile.designsystem.components.orb.DalbeniaOrb
import com.dalbenia.mobile.domain.repository.VoiceStatus
import com.dalbenia.mobile.feature.home.assistant.state.VoiceProfile
import com.dalbenia.mobile.feature.home.assistant.state.VoiceSessionUi

import compose.icons.TablerIcons
import compose.icons.tablericons.X

/**
 * Pantalla completa de voz sobre el fondo de aurora: el orbe sobre un anillo de
 * progreso del tiempo restante, el estado y la transcripción debajo y los
 * selectores de voz en una fila. Cuando queda 1 min o menos el anillo y la hora
 * pasan al color de acento.
 *
 * Este composable es stateless — recibe la sesión y reporta acciones.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
fun FullScreenVoiceConversation(
    voice: VoiceSessionUi,
    onClose: () -> Unit,
    onProfile: (VoiceProfile) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Atrás y la X cierran igual.
    BackHandler(enabled = true, onBack = onClose)

    // The Box stacks its children, so the aurora drawn first stays behind the content column that
    // follows it.
    Box(
        modifier
            .fillMaxSize()
            .background(DalbeniaSummit.bg),
        contentAlignment = Alignment.TopStart,
    ) {
        // Any status not listed here, Listening among them, falls to the default mood.
        val mood = when (voice.status) {
            VoiceStatus.Connecting, VoiceStatus.Reconnecting -> AuroraMood.Loading
            VoiceStatus.Speaking -> AuroraMood.Success
            VoiceStatus.Error -> AuroraMood.Error
            else -> AuroraMood.Default
        }
        // At intensity 0.5 the aurora sits behind the text, and fillMaxSize lets it cover the
        // system bar areas that the column insets away from.
        AuroraBackground(mood = mood, modifier = Modifier.fillMaxSize(), intensity = 0.5f)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.systemBars)
                .padding(horizontal = 24.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // ── Barra superior: insignia VIP (izquierda) y cerrar (derecha). ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This is an exact, case-sensitive string match, so "VIP" or any other tier value
                // shows the spacer instead of the badge.
                if (voice.tier == "vip") {
                    Text(
                        text = "VIP",
                        color = DalbeniaSummit.primaryInk,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(DalbeniaSummit.primarySoft)
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                    )
                } else {
                    // SpaceBetween puts a lone child at the start, so this spacer keeps the close
                    // button at the right edge when there is no badge.
                    Spacer(Modifier.size(1.dp))
                }
                // The close button gets the same onClose callback as the back handler above.
                GlassIconButton(
                    icon = TablerIcons.X,
                    sfSymbol = "xmark",
                    contentDescription = "Cerrar",
                    onClick = onClose,
                    edge = 2,
                )
            }

            // This spacer and the one below the transcript split the leftover height equally,
            // which keeps the orb, status and transcript block centred between the top bar and the
            // chips.
            Spacer(Modifier.weight(1f))

            // ── Orbe dentro del anillo de progreso del tiempo restante. ──────
            // El orbe respira con la voz y se resquebraja mientras conecta.
            Box(contentAlignment = Alignment.Center) {
                // The ring is drawn only for a positive budget, which also keeps the division
                // below from dividing by zero.
                if (voice.budgetSecs > 0) {
                    // For example, 90 s left of 600 gives 0.15, so the arc sweeps 54°. The clamp
                    // holds the arc between empty and full when remaining is negative or above the
                    // budget.
                    val progress = (voice.remainingSecs.toFloat() / voice.budgetSecs).coerceIn(0f, 1f)
                    // 60 s or fewer turns the ring to the accent colour. At 0 it goes back to
                    // primary, but by then the sweep is 0 and no arc shows.
                    val warn = voice.remainingSecs in 1..60
                    val ringColor = if (warn) DalbeniaSummit.accent else DalbeniaSummit.primary
                    Canvas(Modifier.size(236.dp)) {
                        // A stroke is centred on its path, so insetting the arc by half the width
                        // keeps the 4 dp line inside the 236 dp canvas.
                        val strokeWidth = 4.dp.toPx()
                        val inset = strokeWidth / 2f
                        val arcSize = Size(size.width - strokeWidth, size.height - strokeWidth)
                        val topLeft = Offset(inset, inset)
                        // The full grey track is drawn first, and the progress arc is painted over
                        // it.
                        drawArc(
                            color = DalbeniaSummit.trackBg,
                            startAngle = -90f,
                            sweepAngle = 360f,
                            useCenter = false,
                            topLeft = topLeft,
                            size = arcSize,
                            style = Stroke(strokeWidth, cap = StrokeCap.Round),
                        )
                        // A start of -90° is twelve o'clock, and a positive sweep runs clockwise,
                        // so the arc shrinks back toward the top as time runs out.
                        drawArc(
                            color = ringColor,
                            startAngle = -90f,
                            sweepAngle = 360f * progress,
                            useCenter = false,
                            topLeft = topLeft,
                            size = arcSize,
                            style = Stroke(strokeWidth, cap = StrokeCap.Round),
                        )
                    }
                }
                // Scaling in a graphics layer leaves the layout size unchanged, so a growing orb
                // never pushes the ring or the text below it.
                Box(
                    modifier = Modifier.graphicsLayer {
                        // El orbe crece hasta un 12 % con la amplitud de la voz.
                        val a = voice.amplitude.coerceIn(0f, 1f)
                        // Amplitude 0.5 gives a scale of 1.06. The maximum of 1.12 turns the 200
                        // dp orb into 224 dp, still inside the 236 dp ring canvas.
                        val breathe = 1f + a * 0.12f
                        scaleX = breathe
                        scaleY = breathe
                    },
                ) {
                    // Speaking sets neither flag, so while the assistant talks the orb moves only
                    // through the amplitude scale above.
                    DalbeniaOrb(
                        size = 200.dp,
                        breathing = voice.status == VoiceStatus.Listening,
                        thinking = voice.status == VoiceStatus.Connecting ||
                            voice.status == VoiceStatus.Reconnecting,
                    )
                }
            }

            Spacer(Modifier.height(20.dp))

            // ── Texto de estado. ───────────────────────────────────────────────
            Text(
                text = statusLabel(voice),
                color = DalbeniaSummit.textSecondary,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
            // This uses the same 1..60 window as the ring warning, but it does not check the
            // budget, so it can show even when no ring is drawn. For example, 45 s renders as
            // "0:45".
            if (voice.remainingSecs in 1..60) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = formatMs(voice.remainingSecs),
                    color = DalbeniaSummit.accent,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            Spacer(Modifier.height(16.dp))

            // ── Transcripción (lo que se dijo / se está diciendo). ─────────────
            val transcript = voice.aiTranscript.ifBlank { voice.userTranscript }
            // The assistant's transcript wins whenever it is not blank. The user's text shows only
            // when the assistant's is blank, and when both are blank nothing is drawn.
            if (transcript.isNotBlank()) {
                Text(
                    text = transcript,
                    color = DalbeniaSummit.textPrimary,
                    fontSize = 17.sp,
                    lineHeight = 24.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp),
                )
            }

            Spacer(Modifier.weight(1f))

            // ── Idioma + selectores de voz. ───────────────────────────────────
            Text(
                text = "ES · Español",
                color = DalbeniaSummit.primary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(8.dp))
            // spacedBy with CenterHorizontally puts 8 dp between chips and centres the group when
            // it is narrower than the row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            ) {
                // There is one chip per VoiceProfile entry, in declaration order. Tapping the chip
                // that is already selected still calls onProfile.
                VoiceProfile.entries.forEach { profile ->
                    ProfileChip(
                        profile = profile,
                        selected = profile == voice.profile,
                        onClick = { onProfile(profile) },
                    )
                }
            }

            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Selection changes only colours and font weight, so a selected chip and an unselected one measure
 * the same. Clipping before background and clickable keeps both the fill and the touch ripple
 * inside the pill.
 */
@Composable
private fun ProfileChip(profile: VoiceProfile, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(50)
    Box(
        modifier = Modifier
            .clip(shape)
            .background(if (selected) DalbeniaSummit.primarySoft else DalbeniaSummit.surface)
            .border(1.dp, if (selected) DalbeniaSummit.primary else DalbeniaSummit.border, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 9.dp),
    ) {
        Text(
            text = profile.label,
            color = if (selected) DalbeniaSummit.primaryInk else DalbeniaSummit.textSecondary,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

/**
 * This maps each status to the Spanish label shown under the orb. Statuses not listed get an empty
 * string.
 */
private fun statusLabel(voice: VoiceSessionUi): String = when (voice.status) {
    VoiceStatus.Connecting -> "Conectando…"
    VoiceStatus.Reconnecting -> "Reconectando…"
    VoiceStatus.Listening -> "Te escucho"
    VoiceStatus.Speaking -> "Hablando…"
    // The session's own error message is preferred, and the generic retry text is used only when
    // that message is null.
    VoiceStatus.Error -> voice.error ?: "Algo salió mal. Intenta de nuevo."
    else -> ""
}

/** `m:ss` desde segundos (700 → `11:40`). */
private fun formatMs(totalSecs: Int): String = "${totalSecs / 60}:${(totalSecs % 60).toString().padStart(2, '0')}"
