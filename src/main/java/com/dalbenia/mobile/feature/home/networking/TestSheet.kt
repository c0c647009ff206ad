/*
 * Renders the networking preferences test as a blur sheet. It is driven by a NetworkingTestUiState
 * and reports every user action upward as a NetworkingTestIntent. TestSheet chooses one of four
 * bodies from the state flags. TestWizard keeps only the current question index locally;
 * selections live in test.answers and change only when a SelectOption intent comes back as new
 * state. Moving between questions stays local to the wizard, while the last question sends Submit.
 * The sheet closes itself once the state reports submitted. OptionCard draws each option, with a
 * square marker for multiple choice and a circle for single choice.
 */
package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.sheet.DalbeniaBlurSheet
import compose.icons.TablerIcons
import compose.icons.tablericons.Check
import compose.icons.tablericons.ChevronLeft
import compose.icons.tablericons.X
import dev.chrisbanes.haze.HazeState

/**
 * Hoja del test de preferencias de Networking: muestra un indicador de carga, un error con reintento
 * si no se pudo cargar, un aviso si el test no tiene preguntas, o el wizard de preguntas (una por
 * pantalla, con respuesta única o múltiple).
 */
@Composable
fun TestSheet(
    test: NetworkingTestUiState,
    onIntent: (NetworkingTestIntent) -> Unit,
    hazeState: HazeState,
    onDismiss: () -> Unit,
) {
    // Al completar el envío (Guardar), cerrar la hoja.
    LaunchedEffect(test.submitted) { if (test.submitted) onDismiss() }

    // The wizard's close button receives the sheet-provided close callback, not onDismiss
    // directly, so closing goes through DalbeniaBlurSheet's own dismissal path.
    DalbeniaBlurSheet(
        hazeState = hazeState,
        onDismiss = onDismiss,
        containerColor = DalbeniaSummit.surface,
    ) { close ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Branch order matters. Loading wins even when an earlier attempt failed, so a retry
            // shows the spinner. A failure with questions already loaded falls through to the
            // wizard, so the user's progress stays on screen.
            when {
                test.loading -> CenteredSpinner()
                // Tapping the error text sends Load, which is the only retry path offered here.
                test.failed && test.questions.isEmpty() -> Text(
                    "No pudimos cargar el test. Toca para reintentar.",
                    color = DalbeniaSummit.accent,
                    fontSize = 14.sp,
                    modifier = Modifier.clickable { onIntent(NetworkingTestIntent.Load) },
                )
                // Reached when nothing is loading and no failure is flagged but the list is empty.
                // It also guarantees that TestWizard is only called with at least one question.
                test.questions.isEmpty() -> Text(
                    "El test aún no está configurado.",
                    color = DalbeniaSummit.textSecondary,
                    fontSize = 14.sp,
                )
                else -> TestWizard(test = test, onIntent = onIntent, onClose = close)
            }
        }
    }
}

/** Indicador de carga centrado. */
@Composable
private fun CenteredSpinner() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 48.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = DalbeniaSummit.primaryStrong)
    }
}

/** Wizard de preguntas, una por pantalla. */
@Composable
private fun TestWizard(
    test: NetworkingTestUiState,
    onIntent: (NetworkingTestIntent) -> Unit,
    onClose: () -> Unit,
) {
    // n is at least 1 here, because TestSheet only calls the wizard when questions is non-empty.
    // That matters for coerceIn below, which throws when its minimum exceeds its maximum (0 to -1
    // for an empty list).
    val n = test.questions.size
    // The index is remembered only across recompositions of this composable. It is not part of the
    // UI state, so the ViewModel never sees which question is showing.
    var i by remember { mutableIntStateOf(0) }
    // Clamping keeps the index valid if the question list shrinks after a reload. For example, i =
    // 4 with n = 3 gives idx = 2, and the last question is shown.
    val idx = i.coerceIn(0, n - 1)
    val q = test.questions[idx]
    // The current answers for this question, or an empty collection when it has not been answered
    // yet. This makes complete false until something is chosen.
    val selected = test.answers[q.id].orEmpty()
    // La pregunta se cierra con AL MENOS una respuesta (minSelections mínimo 1).
    val complete = selected.size >= maxOf(1, q.minSelections)
    // Decides whether the main button advances or submits.
    val isLast = idx == n - 1

    // Encabezado: etiqueta + botón cerrar.
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        Text(
            "✨ Tus preferencias",
            color = DalbeniaSummit.primaryInk,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(DalbeniaSummit.primarySoft)
                .padding(horizontal = 14.dp, vertical = 6.dp),
        )
        Spacer(Modifier.weight(1f))
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(28.dp)
                .clip(CircleShape)
                .clickable(onClick = onClose),
        ) {
            Icon(
                TablerIcons.X,
                contentDescription = "Cerrar",
                tint = DalbeniaSummit.textSecondary,
                modifier = Modifier.size(20.dp),
            )
        }
    }

    // Barra de progreso + etiqueta.
    val progress = (idx + 1).toFloat() / n.toFloat()
    // The track width is split by progress = (idx + 1) / n. For example, question 2 of 4 gives
    // 0.5, so the filled bar covers half the track, and the last question always fills it
    // completely.
    Box(
        Modifier
            .fillMaxWidth()
            .height(6.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(DalbeniaSummit.trackBg),
    ) {
        // fillMaxWidth(progress) sizes the inner bar as a fraction of the outer track's width.
        Box(
            Modifier
                .fillMaxWidth(progress)
                .height(6.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(DalbeniaSummit.primaryStrong),
        )
    }
    // Shown 1-based, so idx 0 reads as "Pregunta 1 de n".
    Text(
        "Pregunta ${idx + 1} de $n",
        color = DalbeniaSummit.textFaint,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
    )

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(
            q.prompt,
            color = DalbeniaSummit.textPrimary,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 25.sp,
        )
        // The hint appears only for multiple-choice questions; single-choice prompts show no extra
        // instruction.
        if (q.multiple) {
            Text(
                "Elige una o más opciones",
                color = DalbeniaSummit.textSecondary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            )
        }
        // Opciones: círculo cuando es respuesta única, cuadrado cuando acepta múltiples.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The wizard never toggles selections itself. It sends the question and option ids,
            // and the highlighted state comes back through test.answers.
            for (opt in q.options) {
                OptionCard(
                    label = opt.label,
                    selected = opt.id in selected,
                    multiple = q.multiple,
                    onClick = { onIntent(NetworkingTestIntent.SelectOption(q.id, opt.id)) },
                )
            }
        }
    }

    // Navegación inferior: "Atrás", "Siguiente →" o "Guardar preferencias".
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Back is hidden on the first question. It steps from idx, not i, so after clamping it
        // moves to the question actually on screen.
        if (idx > 0) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .height(52.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .border(1.5.dp, DalbeniaSummit.border, RoundedCornerShape(14.dp))
                    .clickable { i = idx - 1 }
                    .padding(horizontal = 20.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    Icon(TablerIcons.ChevronLeft, contentDescription = null, tint = DalbeniaSummit.textSecondary, modifier = Modifier.size(18.dp))
                    Text("Atrás", color = DalbeniaSummit.textSecondary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        // The main button takes the remaining width beside the optional Back button. It is dimmed
        // and unclickable until the question is complete, and also while a submission is in
        // flight, which prevents a double Submit.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .weight(1f)
                .height(52.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(if (complete && !test.submitting) DalbeniaSummit.primaryStrong else DalbeniaSummit.primaryStrong.copy(alpha = 0.4f))
                .clickable(enabled = complete && !test.submitting) {
                    // Advancing is purely local and sends no intent. Only the last question emits
                    // Submit, and the sheet then closes through the LaunchedEffect on submitted.
                    if (isLast) onIntent(NetworkingTestIntent.Submit) else i = idx + 1
                },
        ) {
            // While submitting, a small white spinner replaces the button label.
            if (test.submitting) {
                CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White)
            } else {
                Text(
                    if (isLast) "Guardar preferencias" else "Siguiente  →",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/** Opción del test; la seleccionada se resalta con el color primario y un check. */
@Composable
private fun OptionCard(
    label: String,
    selected: Boolean,
    multiple: Boolean = false,
    onClick: () -> Unit,
) {
    // A rounded square marks multiple choice and a circle marks single choice. The same shape is
    // used to clip the marker and to draw its border.
    val shape = if (multiple) RoundedCornerShape(7.dp) else CircleShape
    // The whole row is the tap target. When selected, it gets a faint primary tint and a primary
    // border.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) DalbeniaSummit.primaryStrong.copy(alpha = 0.07f) else DalbeniaSummit.surface)
            .border(1.5.dp, if (selected) DalbeniaSummit.primaryStrong else DalbeniaSummit.border, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 15.dp),
    ) {
        // The marker is filled with the primary color only when selected; otherwise it is
        // transparent with a strong border.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(26.dp)
                .clip(shape)
                .background(if (selected) DalbeniaSummit.primaryStrong else Color.Transparent)
                .border(2.dp, if (selected) DalbeniaSummit.primaryStrong else DalbeniaSummit.borderStrong, shape),
        ) {
            // The check icon is decorative (null content description); the selection itself is
            // conveyed by the colors and borders.
            if (selected) Icon(TablerIcons.Check, contentDescription = null, tint = Color.White, modifier = Modifier.size(15.dp))
        }
        Spacer(Modifier.width(14.dp))
        Text(label, color = DalbeniaSummit.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium, lineHeight = 20.sp)
    }
}
