package com.dalbenia.mobile.feature.home.components.ruta

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.LocalUiScale
import com.dalbenia.mobile.domain.model.SummitLesson

import compose.icons.TablerIcons
import compose.icons.tablericons.Crown
import compose.icons.tablericons.Lock
import compose.icons.tablericons.PlayerPlay

/** Dorado de realce premium para las clases VIP y parciales. */
private val VipGold = Color(0xFFC98A12)

/** `m:ss` de duración de clase. */
fun formatClock(totalSeconds: Int): String {
    // Minutes are not wrapped into hours: 125 gives "2:05" and 3725 gives "62:05".
    val m = totalSeconds / 60
    val s = totalSeconds % 60
    return "$m:${s.toString().padStart(2, '0')}"
}

/**
 * Lista inline de clases de un módulo expandido dentro del nodo del árbol.
 * Versión móvil sin acordeón interno (la jerarquía módulos → clases ya la
 * lleva el árbol).
 *
 *  - Duraciones en `m:ss`.
 *  - Cada clase bloqueada avisa por su propio callback según su estado.
 */
@Composable
fun ModuleLessonList(
    lessons: List<SummitLesson>,
    /** No interviene al pintar la lista. */
    isFirstModule: Boolean,
    /** No interviene al pintar la lista. */
    courseAccess: Boolean,
    onOpenLesson: (lesson: SummitLesson) -> Unit,
    /** Clase `parcial` sin `locked`. */
    onLockedPartial: () -> Unit,
    /** Clase `bloqueado`. */
    onLockedSoon: () -> Unit,
    onLockedVip: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty list draws nothing, not even the CLASES header.
    if (lessons.isEmpty()) return
    Column(modifier = modifier.fillMaxWidth()) {
        // Sub-encabezado CLASES.
        Text(
            text = "CLASES",
            color = DalbeniaSummit.primary,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.6.sp,
            modifier = Modifier.padding(top = 14.dp, bottom = 2.dp),
        )
        // The separator goes only between rows, never before the first or after the last.
        lessons.forEachIndexed { i, lesson ->
            if (i > 0) {
                // Separador sutil entre clases.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(DalbeniaSummit.border),
                )
            }
            // `accessLevel` manda: `parcial` va a VIP si además está
            // `locked`, `bloqueado` va a “próximamente”; sin nivel conocido
            // decide solo `locked`.
            val state = when {
                // Order matters: accessLevel is checked before locked, so a "bloqueado" lesson
                // stays SOON even when locked is true, and "parcial" turns VIP only if it is also
                // locked.
                lesson.accessLevel == "parcial" ->
                    if (lesson.locked) LessonLock.VIP
                    else LessonLock.PARTIAL
                lesson.accessLevel == "bloqueado" -> LessonLock.SOON
                // Only lessons without a known accessLevel reach this check, so locked alone picks
                // VIP or OPEN.
                lesson.locked -> LessonLock.VIP
                else -> LessonLock.OPEN
            }
            LessonRow(
                lesson = lesson,
                lock = state,
                onClick = {
                    when (state) {
                        LessonLock.OPEN -> onOpenLesson(lesson)
                        LessonLock.PARTIAL -> onLockedPartial()
                        LessonLock.SOON -> onLockedSoon()
                        LessonLock.VIP -> onLockedVip()
                    }
                },
            )
        }
    }
}

/**
 * Una fila = un ítem de lección inline:
 *  - Disponible → icono play + título en color principal + duración.
 *  - Bloqueada → icono corona (VIP o parcial) o candado + título atenuado +
 *    duración + marca de bloqueo a la derecha (dorada si VIP o parcial).
 */
@Composable
private fun LessonRow(
    lesson: SummitLesson,
    lock: LessonLock,
    onClick: () -> Unit,
) {
    val scale = LocalUiScale.current
    val open = lock == LessonLock.OPEN
    // PARTIAL and VIP share the crown and the gold color, so the two look the same in a row.
    val premium = lock == LessonLock.VIP || lock == LessonLock.PARTIAL
    val icon = when (lock) {
        LessonLock.OPEN -> TablerIcons.PlayerPlay
        LessonLock.PARTIAL, LessonLock.VIP -> TablerIcons.Crown
        LessonLock.SOON -> TablerIcons.Lock
    }
    val accent = when (lock) {
        LessonLock.OPEN -> DalbeniaSummit.primary
        LessonLock.PARTIAL, LessonLock.VIP -> VipGold
        LessonLock.SOON -> DalbeniaSummit.textFaint
    }
    val titleColor = if (open) DalbeniaSummit.textPrimary else DalbeniaSummit.textFaint

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 11.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Caja de acento siempre presente (alineado entre filas). Disponible:
        // fondo suave primary al 10 %. Resto: su acento al 12 %.
        Box(
            modifier = Modifier
                .size((32f * scale).dp)
                .clip(RoundedCornerShape(9.dp))
                .background(accent.copy(alpha = if (open) 0.10f else 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            // The leading icon has no description. On locked rows the trailing mark carries
            // "Bloqueada".
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size((15f * scale).dp),
                tint = accent,
            )
        }
        Spacer(Modifier.width(12.dp))
        Text(
            text = lesson.title,
            color = titleColor,
            fontSize = (14.5f * scale).sp,
            fontWeight = FontWeight.Medium,
            lineHeight = (19f * scale).sp,
            modifier = Modifier.weight(1f),
        )
        // La duración va siempre atenuada.
        Spacer(Modifier.width(10.dp))
        Text(
            text = formatClock(lesson.durationSeconds),
            color = DalbeniaSummit.textFaint,
            fontSize = (12.5f * scale).sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.3.sp,
        )
        // Only locked rows get the trailing mark. Open rows end at the duration.
        if (!open) {
            // Marca de bloqueo a la derecha de la lección.
            Spacer(Modifier.width(8.dp))
            Icon(
                imageVector = if (premium) TablerIcons.Crown else TablerIcons.Lock,
                contentDescription = "Bloqueada",
                modifier = Modifier.size((13f * scale).dp),
                tint = if (premium) VipGold else DalbeniaSummit.textFaint,
            )
        }
    }
}
