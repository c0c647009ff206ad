/*
 * Renders an event schedule in Compose: a row of day tabs and a vertical timeline of one day's
 * sessions. The caller owns the selected index, so DaySelector only highlights the tab at that
 * position and reports taps through onSelect; the caller must pass the new index back for the
 * highlight to move. AgendaTimeline lays each session out as a row with a time column, a dot on a
 * shared vertical line, and then either BreakLabel or SessionCard. A session's dot colour comes
 * from parseHexColor, and the primary colour is used when its badge string does not parse.
 */
package com.dalbenia.mobile.feature.home.components.eventos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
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
import com.dalbenia.mobile.designsystem.rememberDisplayFontFamily
import com.dalbenia.mobile.domain.model.EventDay
import com.dalbenia.mobile.domain.model.EventSession

import compose.icons.TablerIcons
import compose.icons.tablericons.Mug
import compose.icons.tablericons.ToolsKitchen2

/**
 * Selector de día estilo "pestañas de fecha": cada día con su número, mes y
 * día de la semana. El elegido se resalta.
 */
@Composable
fun DaySelector(
    days: List<EventDay>,
    selected: Int,
    onSelect: (Int) -> Unit,
) {
    // The font family is obtained once, outside the loop, and shared by every tab's date text.
    val displayFont = rememberDisplayFontFamily()
    Column(Modifier.fillMaxWidth()) {
        Text(
            "SESIONES POR DÍA",
            color = DalbeniaSummit.primary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.5.sp,
        )
        Spacer(Modifier.height(12.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Tabs match the selection by list position, so a selected value outside the indices
            // (for example -1) highlights no tab. Each tab has weight(1f), so three days split the
            // row into equal thirds after the 12dp gaps.
            days.forEachIndexed { index, day ->
                val isSel = index == selected
                // Clipping comes before background so the fill follows the 18dp corners, and
                // clickable comes before padding so the padded area is also part of the touch
                // target.
                Column(
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(18.dp))
                        .background(if (isSel) DalbeniaSummit.primarySoft else DalbeniaSummit.surface)
                        .border(
                            1.dp,
                            if (isSel) DalbeniaSummit.primaryStrong.copy(0.35f) else DalbeniaSummit.border,
                            RoundedCornerShape(18.dp),
                        )
                        .clickable { onSelect(index) }
                        .padding(horizontal = 10.dp, vertical = 18.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        "${day.dayNum} ${day.month}",
                        color = if (isSel) DalbeniaSummit.primaryStrong else DalbeniaSummit.textPrimary,
                        fontSize = 21.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = displayFont,
                    )
                    Text(
                        day.weekday,
                        color = DalbeniaSummit.textSecondary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}

/**
 * Agenda de un día: línea vertical continua con un punto por sesión, la hora
 * a la izquierda y la sesión a la derecha.
 */
@Composable
fun AgendaTimeline(
    sessions: List<EventSession>,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxWidth()) {
        // Every session is composed at once, with no lazy list, and an empty list draws nothing.
        sessions.forEach { TimelineItem(it) }
    }
}

@Composable
private fun TimelineItem(s: EventSession) {
    // A break always gets the faint dot. For other sessions the badge colour is parsed, and an
    // unparseable string falls back to primary.
    val dot = if (s.isBreak) DalbeniaSummit.textFaint
    else parseHexColor(s.badgeColor) ?: DalbeniaSummit.primary
    // Non-break rows push the time, the dot and the card down 14dp, while breaks stay at the top
    // of their row.
    val indent = if (s.isBreak) 0.dp else 14.dp
    val timeWidth = 48.dp
    val dotSlot = 22.dp

    // IntrinsicSize.Min sizes the Box to its content's height, so the line's fillMaxHeight spans
    // exactly this item and not the space left in the parent.
    Box(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
        // Línea vertical que recorre todo el bloque (detrás de los puntos).
        Box(
            Modifier
                .padding(start = timeWidth + dotSlot / 2 - 1.dp)
                .width(2.dp)
                .fillMaxHeight()
                .background(DalbeniaSummit.border),
        )
        Row(Modifier.fillMaxWidth()) {
            // Hora (alineada a la derecha) + punto.
            Row(
                Modifier.padding(top = indent),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fixed width, with no wrapping and a single line, keeps every dot at the same
                // x position. A longer time is cut off instead of pushing the dot sideways.
                Text(
                    s.time,
                    modifier = Modifier.width(timeWidth),
                    color = DalbeniaSummit.textSecondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End,
                    softWrap = false,
                    maxLines = 1,
                )
                // The dot slot is centred at 48 + 11 = 59dp. The line's start padding of 48 + 11 -
                // 1 = 58dp plus its 2dp width straddles that centre.
                Box(Modifier.width(dotSlot), contentAlignment = Alignment.Center) {
                    // The 2dp border in the page background colour draws a ring that separates the
                    // 11dp dot from the line behind it.
                    Box(
                        Modifier
                            .size(11.dp)
                            .clip(CircleShape)
                            .background(dot)
                            .border(2.dp, DalbeniaSummit.bg, CircleShape),
                    )
                }
            }
            // The 14dp bottom padding spaces the items apart. The line fills the whole Box height,
            // so it runs through this gap and joins consecutive dots.
            Box(Modifier.weight(1f).padding(top = indent, bottom = 14.dp)) {
                when {
                    s.isBreak -> BreakLabel(s)
                    else -> SessionCard(s)
                }
            }
        }
    }
}

/** Pausa: solo icono + texto, sin caja. */
@Composable
private fun BreakLabel(s: EventSession) {
    // Matching is by substring on the lowercased title, so "Almuerzo libre" gets the kitchen icon
    // and any other break gets the mug.
    val isMeal = s.title.lowercase().let { it.contains("almuerzo") || it.contains("cena") || it.contains("lunch") }
    Row(
        Modifier.fillMaxWidth().padding(top = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            if (isMeal) TablerIcons.ToolsKitchen2 else TablerIcons.Mug,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = DalbeniaSummit.textFaint,
        )
        Spacer(Modifier.width(8.dp))
        // The location is appended only when it contains non-whitespace characters.
        Text(
            if (s.locationLabel.isNotBlank()) "${s.title} · ${s.locationLabel}" else s.title,
            color = DalbeniaSummit.textSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/** Convierte "#RRGGBB" a Color; null si no es válido. */
fun parseHexColor(hex: String): Color? {
    // Surrounding whitespace is trimmed and the leading '#' is optional.
    val clean = hex.trim().removePrefix("#")
    // Only six digits are accepted, so "#RGB" and "#AARRGGBB" both return null.
    if (clean.length != 6) return null
    val value = clean.toLongOrNull(16) ?: return null
    // Full alpha is ORed in, so "#1A2B3C" becomes 0xFF1A2B3C, an opaque colour.
    return Color(0xFF000000L or value)
}
