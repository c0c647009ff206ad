/*
 * Shows a blurred bottom sheet that asks a module's question and reports the user's answer through
 * onSubmit. QuizSheet unwraps the question and passes it, with the sheet's close callback, to
 * QuizContent, which owns all answer state. QuizContent picks one of three input bodies by
 * question type: free text, a 1 to 5 scale, or a single-choice list. It derives readiness and
 * correctness from that state, and after sending it swaps the send button for a continue button
 * and shows graded or neutral feedback. The child composables hold no state of their own; they
 * receive the current values and report picks or edits back through callbacks.
 */
package com.dalbenia.mobile.feature.home.components.ruta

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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.DalbeniaButtonStyle
import com.dalbenia.mobile.designsystem.components.DalbeniaPrimaryButton
import com.dalbenia.mobile.designsystem.components.sheet.DalbeniaBlurSheet
import com.dalbenia.mobile.domain.model.QuizAnswer
import com.dalbenia.mobile.domain.model.QuizQuestion
import com.dalbenia.mobile.domain.model.QuizQuestionType
import com.dalbenia.mobile.domain.model.SummitModule
import compose.icons.TablerIcons
import compose.icons.tablericons.Check
import compose.icons.tablericons.X
import dev.chrisbanes.haze.HazeState

/**
 * QuizSheet — sheet con blur ([DalbeniaBlurSheet]) que muestra la pregunta del módulo.
 * Si el módulo no tiene pregunta no se muestra nada. `onSubmit` recibe el id de la pregunta
 * y la respuesta; el contenido se cierra con el `close` que entrega el sheet.
 */
@Composable
fun QuizSheet(
    module: SummitModule,
    submitting: Boolean,
    onSubmit: (questionId: String, answer: QuizAnswer) -> Unit,
    onDismiss: () -> Unit,
    hazeState: HazeState,
) {
    // Without a question the function returns before DalbeniaBlurSheet is composed, so nothing is
    // shown and onDismiss is never called from here.
    val question = module.question ?: return // sin pregunta no hay sheet
    // The sheet hands its content a close callback; QuizContent uses that same callback for both
    // the header X and the continue button.
    DalbeniaBlurSheet(
        hazeState = hazeState,
        onDismiss = onDismiss,
        containerColor = Color.White,
    ) { close -> QuizContent(question, submitting, onSubmit, close) }
}

/**
 * Turns the local state into a QuizAnswer exactly once. The caller's `submitting` flag only
 * disables the send button, while the local `answered` flag drives locking, feedback and the
 * button swap.
 */
@Composable
private fun QuizContent(
    question: QuizQuestion,
    submitting: Boolean,
    onSubmit: (questionId: String, answer: QuizAnswer) -> Unit,
    onClose: () -> Unit,
) {
    // Estado local de la respuesta: índice elegido, texto libre y si ya se envió.
    val sel = remember { mutableIntStateOf(-1) }
    // remember has no key, so these values survive recomposition but are not reset if a different
    // question arrives while this composable stays composed. For Scale questions sel holds the
    // chosen digit 1 to 5, not a list index; -1 means nothing is picked, for every type.
    val declared = remember { mutableStateOf("") }
    val answered = remember { mutableStateOf(false) }

    // Listo para enviar según el tipo.
    val hasAnswer = when (question.type) {
        // Whitespace-only text counts as empty: "  " trims to "", so the send button stays
        // disabled. Scale and choice types are ready as soon as sel is non-negative.
        QuizQuestionType.Open -> declared.value.trim().isNotEmpty()
        else -> sel.intValue >= 0
    }
    // Acierto: hay selección y coincide con el índice correcto.
    val isCorrect = sel.intValue >= 0 && question.correctIndex == sel.intValue

    // The guard on hasAnswer and answered makes any call after the first submission do nothing.
    // submitting is not checked here, only in the button's enabled flag.
    val send: () -> Unit = {
        if (hasAnswer && !answered.value) {
            // Set before onSubmit, so the UI locks and switches to feedback right away. Nothing in
            // this file sets it back to false.
            answered.value = true
            // Single and Unknown both fall into the else branch. For them isCorrect is sent as
            // null when the question has no correct answer, so an ungraded pick carries no
            // verdict.
            val answer = when (question.type) {
                // Trimmed again so the submitted text matches what hasAnswer checked.
                QuizQuestionType.Open -> QuizAnswer.Open(declared.value.trim())
                // Sends the digit itself; tapping 4 sends Scale(4).
                QuizQuestionType.Scale -> QuizAnswer.Scale(sel.intValue)
                else -> QuizAnswer.Single(sel.intValue, isCorrect = if (question.hasCorrect) isCorrect else null)
            }
            onSubmit(question.id, answer)
        }
    }

    // heightIn caps the column at 620dp, and verticalScroll lets taller content, such as long
    // option lists plus feedback, scroll inside that cap.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 620.dp)
            .verticalScroll(rememberScrollState())
            .padding(start = 18.dp, end = 18.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header: píldora verde "Cuestionario" + X cerrar.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Cuestionario",
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(GreenSoft)
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                color = GreenInk,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            // Calls the close lambda from DalbeniaBlurSheet, not onDismiss.
            Box(
                Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    TablerIcons.X,
                    contentDescription = "Cerrar",
                    modifier = Modifier.size(20.dp),
                    tint = DalbeniaSummit.textSecondary,
                )
            }
        }

        Spacer(Modifier.height(16.dp))
        // Barra de progreso: fracción derivada del estado de la respuesta.
        val progress = if (answered.value) 1f else if (hasAnswer) 0.66f else 0.33f
        Box(
            Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(DalbeniaSummit.trackBg),
        ) {
            // fillMaxWidth(fraction) sizes the filled bar as a share of the track's width.
            Box(
                Modifier
                    .fillMaxWidth(fraction = progress)
                    .height(6.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(DalbeniaSummit.primary),
            )
        }

        Spacer(Modifier.height(22.dp))
        Text(
            question.text,
            color = DalbeniaSummit.textPrimary,
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-0.2).sp,
            lineHeight = 27.sp,
        )
        Spacer(Modifier.height(20.dp))

        // El cuerpo del tipo. Las opciones se bloquean tras enviar (answered).
        when (question.type) {
            // Open disables the text field itself once answered; Scale and Single receive answered
            // and turn off their own clicks.
            QuizQuestionType.Open -> OpenInput(declared.value, enabled = !answered.value) { declared.value = it }
            QuizQuestionType.Scale -> ScaleOptions(question.scaleLabels, sel.intValue, answered.value) { sel.intValue = it }
            // Unknown types render as single choice, matching the else branch used to build the
            // answer.
            QuizQuestionType.Single, QuizQuestionType.Unknown -> SingleOptions(
                question.options,
                sel.intValue,
                answered.value,
                question.hasCorrect,
                question.correctIndex,
            ) { sel.intValue = it }
        }

        // ─ Feedback post-envío ─
        if (answered.value) {
            Spacer(Modifier.height(20.dp))
            // Graded questions pick okMsg or badMsg by isCorrect. A null message becomes an empty
            // string, so only the prefix shows. Ungraded questions get the neutral thanks instead.
            if (question.hasCorrect) FeedbackBox(isCorrect, (if (isCorrect) question.okMsg else question.badMsg) ?: "")
            else NeutralAck()
            // Skill de la lección, si la hay.
            question.skill?.takeIf { it.isNotBlank() }?.let { skill ->
                Spacer(Modifier.height(16.dp))
                // Shown only when skill is non-blank; the text reads question.skill again, which
                // holds the same value as skill.
                Text("Skill de esta lección → ${question.skill}", color = DalbeniaSummit.textFaint, fontSize = 14.sp)
            }
        }

        Spacer(Modifier.height(24.dp))
        // Before sending, the button needs a ready answer and a caller that is not already
        // submitting. After sending, it only closes the sheet.
        if (answered.value) {
            // Tras enviar: CTA "Continuar →" (cierra el sheet).
            DalbeniaPrimaryButton("Continuar  →", onClick = onClose, style = DalbeniaButtonStyle.Solid(color = DalbeniaSummit.primaryStrong))
        } else {
            // CTA verde apagado hasta listo.
            DalbeniaPrimaryButton(
                "Enviar respuesta",
                onClick = send,
                enabled = hasAnswer && !submitting,
                style = DalbeniaButtonStyle.Solid(color = GreenSend),
            )
        }
    }
}

/** Selector único: lista vertical de opciones con fila completa pulsable. */
@Composable
private fun SingleOptions(
    options: List<String>,
    sel: Int,
    answered: Boolean,
    hasCorrect: Boolean,
    correctIndex: Int?,
    onPick: (Int) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        // Each row's look comes from three flags that cannot be true together: the right option, a
        // wrong pick, or a plain selection.
        options.forEachIndexed { idx, opt ->
            val active = sel == idx
            // The correct option is highlighted only after a graded question is answered and
            // correctIndex is known, whether or not the user picked it.
            val isRightOpt = answered && hasCorrect && correctIndex != null && idx == correctIndex
            // A graded question with a null correctIndex treats any pick as wrong, matching
            // isCorrect being false in QuizContent. Example: correctIndex 1, user picked 2,
            // answered. Option 1 is green, option 2 is red, and option 0 stays plain.
            val isWrongPick = answered && hasCorrect && active && (correctIndex == null || idx != correctIndex)
            // Plain selection styling applies before answering. It also applies after answering an
            // ungraded question, where neither of the other flags can be set.
            val on = active && !isRightOpt && !isWrongPick
            // border, bg and dot share the same precedence, so a row never mixes colors from two
            // states.
            val border = when {
                isRightOpt -> GreenSend
                isWrongPick -> WrongRed
                on -> DalbeniaSummit.primary
                else -> DalbeniaSummit.border
            }
            val bg = when {
                isRightOpt -> GreenSoft
                isWrongPick -> WrongSoft
                on -> DalbeniaSummit.primary.copy(alpha = 0.06f)
                else -> Color.White
            }
            val dot = when {
                isRightOpt -> GreenSend
                isWrongPick -> WrongRed
                on -> DalbeniaSummit.primary
                else -> Color.Transparent
            }
            // Rows stop responding to taps once answered, which freezes the shown result.
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(bg)
                    .border(1.5.dp, border, RoundedCornerShape(14.dp))
                    .clickable(enabled = !answered) { onPick(idx) }
                    .padding(horizontal = 16.dp, vertical = 15.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Marcador circular: check si está marcada, vacío con borde si no.
                Box(
                    Modifier
                        .size(28.dp)
                        .clip(CircleShape)
                        .background(dot)
                        .border(2.dp, if (on || isRightOpt || isWrongPick) dot else DalbeniaSummit.borderStrong, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // Wrong picks also get the check; only the red fill tells them apart from the
                    // correct option.
                    if (isRightOpt || isWrongPick || on) {
                        Icon(TablerIcons.Check, contentDescription = null, modifier = Modifier.size(15.dp), tint = Color.White)
                    }
                }
                Spacer(Modifier.width(14.dp))
                Text(opt, color = DalbeniaSummit.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Medium, lineHeight = 21.sp)
            }
        }
    }
}

/** Escala 1 a 5: botonera de dígitos + etiqueta de la seleccionada. */
@Composable
private fun ScaleOptions(
    labels: List<String>,
    sel: Int,
    answered: Boolean,
    onPick: (Int) -> Unit,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Values 1 to 5 go to onPick unchanged, so sel equals the digit shown.
            for (v in 1..5) {
                val on = sel == v
                // weight(1f) gives each of the five boxes an equal share of the row's width after
                // the 10dp gaps.
                Box(
                    Modifier
                        .weight(1f)
                        .height(54.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(if (on) DalbeniaSummit.primary else Color.White)
                        .border(1.5.dp, if (on) DalbeniaSummit.primary else DalbeniaSummit.border, RoundedCornerShape(14.dp))
                        .clickable(enabled = !answered) { onPick(v) },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(v.toString(), color = if (on) Color.White else DalbeniaSummit.textSecondary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // Maps the digit to a zero-based label index: sel 3 reads labels[2], and the unselected -1
        // reads index -2 and yields null. A list shorter than five also yields null for the
        // missing values, so the placeholder stays shown even after a pick.
        val label = labels.getOrNull(sel - 1)
        Spacer(Modifier.height(16.dp))
        // The box styling follows whether a label was found, not whether a value was picked.
        Box(
            Modifier
                .fillMaxWidth()
                .height(50.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (label != null) DalbeniaSummit.primary.copy(alpha = 0.07f) else DalbeniaSummit.trackBg.copy(alpha = 0.5f))
                .border(1.dp, if (label != null) DalbeniaSummit.primary.copy(alpha = 0.18f) else DalbeniaSummit.border, RoundedCornerShape(12.dp))
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                label ?: "Elige un valor del 1 al 5",
                color = if (label != null) DalbeniaSummit.textPrimary else DalbeniaSummit.textFaint,
                fontSize = 15.sp,
                fontWeight = if (label != null) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}

/** Texto libre: área multilínea sobre tarjeta tenue. */
@Composable
private fun OpenInput(value: String, enabled: Boolean, onChange: (String) -> Unit) {
    // The background dims when enabled is false, which happens once the answer has been sent.
    Box(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 120.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (enabled) Color.White else DalbeniaSummit.trackBg.copy(alpha = 0.4f))
            .border(1.5.dp, DalbeniaSummit.border, RoundedCornerShape(14.dp))
            .padding(14.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // decorationBox draws the placeholder only while value is empty, then calls inner() so the
        // editable text still renders in the same spot.
        BasicTextField(
            value = value,
            onValueChange = onChange,
            enabled = enabled,
            textStyle = TextStyle(color = DalbeniaSummit.textPrimary, fontSize = 16.sp, lineHeight = 22.sp),
            cursorBrush = SolidColor(DalbeniaSummit.primary),
            modifier = Modifier.fillMaxWidth(),
            decorationBox = { inner ->
                if (value.isEmpty()) Text("Escribe tu respuesta…", color = DalbeniaSummit.textFaint, fontSize = 16.sp)
                inner()
            },
        )
    }
}

/** Caja de feedback: verde/rojo según acierto, prefijo "¡Correcto!"/"Casi." */
@Composable
private fun FeedbackBox(ok: Boolean, msg: String) {
    // Colors, icon and prefix all follow ok, and msg is appended after the prefix. For example, ok
    // false with msg "Revisa" reads "Casi. Revisa".
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (ok) GreenSend.copy(alpha = 0.10f) else WrongSoft)
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier.size(22.dp).clip(CircleShape).background(if (ok) GreenSend else WrongRed),
            contentAlignment = Alignment.Center,
        ) {
            Icon(if (ok) TablerIcons.Check else TablerIcons.X, contentDescription = null, modifier = Modifier.size(13.dp), tint = Color.White)
        }
        Text(
            (if (ok) "¡Correcto! " else "Casi. ") + msg,
            color = if (ok) GreenInk else Color(0xFFC0353A),
            fontSize = 15.sp,
            lineHeight = 21.sp,
        )
    }
}

/** Confirmación para preguntas sin respuesta correcta. */
@Composable
private fun NeutralAck() {
    // Has no parameters and a fixed message with green styling, since there is no verdict to show.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(GreenSend.copy(alpha = 0.10f))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(20.dp).clip(CircleShape).background(GreenSend),
            contentAlignment = Alignment.Center,
        ) {
            Icon(TablerIcons.Check, contentDescription = null, modifier = Modifier.size(12.dp), tint = Color.White)
        }
        Text("¡Gracias! Tu respuesta quedó registrada.", color = GreenInk, fontSize = 14.5.sp)
    }
}

/**
 * File-level colors shared by the option rows, the feedback boxes and the send button. GreenSend
 * and GreenSoft come from the design system's success color, while the red and dark green are
 * fixed here.
 */
private val GreenSend = DalbeniaSummit.success
private val GreenInk = Color(0xFF1D7A4D)
/**
 * FeedbackBox builds the same 10% tint inline from GreenSend rather than using this value.
 */
private val GreenSoft = DalbeniaSummit.success.copy(alpha = 0.10f)
private val WrongRed = Color(0xFFE5484D)
private val WrongSoft = WrongRed.copy(alpha = 0.08f)
