/*
 * Shows an onboarding analysis screen whose only state, the count of finished steps held in
 * AnalyzingScreen, advances by one every STEP_MS and drives both the gradient bar fill and each
 * item's done flag. Once every step has finished and a further pause has passed, the screen calls
 * onComplete. A separate ticker cycles the title's trailing dots from one to three, independent of
 * the step count. AnalyzeItem and StepStatusIcon hold no state of their own and turn a single done
 * flag into animated opacity, colours and a check-or-dot icon.
 */
package com.dalbenia.mobile.feature.onboarding.screens.diagnostic

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.rememberDisplayFontFamily
import com.dalbenia.mobile.designsystem.components.DalbeniaBrandBackdrop
import com.dalbenia.mobile.designsystem.components.orb.OrbVideo
import com.dalbenia.mobile.designsystem.modifier.summitCard
import kotlinx.coroutines.delay

/**
 * Pantalla "Analizando": orbe de fondo + 6 ítems que se completan secuencialmente
 * cada ~480 ms, barra de progreso y, al terminar, un pequeño delay y llama a
 * [onComplete].
 */

private val ANALYZE_STEPS = listOf(
    "Analizando tu perfil",
    "Detectando tus objetivos",
    "Conectando tus intereses",
    "Creando tu Workflow",
    "Preparando tus Cápsulas",
    "Diseñando tu camino",
)

/**
 * With six steps, the last item completes about 6 × 480 = 2880 ms after the screen appears, and
 * onComplete fires about 700 ms after that, near 3580 ms.
 */
private const val STEP_MS = 480L
private const val FINISH_DELAY_MS = 700L
private const val DOTS_MS = 380L

@Composable
fun AnalyzingScreen(
    onComplete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // done = cuántos ítems ya terminaron; dots = tick de los puntos del título.
    var done by remember { mutableIntStateOf(0) }
    // Puntos animados del título: ticker cada 380ms independiente de done
    var dots by remember { mutableIntStateOf(1) }
    // The Unit key starts this coroutine once, on entering composition, so recompositions caused
    // by done changing do not restart it; leaving composition cancels it, and in that case
    // onComplete is not called.
    LaunchedEffect(Unit) {
        // Recorre todos los items secuencialmente con su tiempo
        while (done < ANALYZE_STEPS.size) {
            // Waiting before incrementing keeps the first item pending for a full step instead of
            // completing it at once.
            delay(STEP_MS)
            done += 1
        }
        delay(FINISH_DELAY_MS)
        // This is the onComplete captured when the effect launched, because the Unit key never
        // relaunches the effect with a newer lambda.
        onComplete()
    }
    // Runs until the screen leaves composition; the initial wait shows a single dot for one full
    // tick before the cycling starts.
    LaunchedEffect(Unit) {
        delay(DOTS_MS)
        while (true) {
            // Cycles 1 → 2 → 3 → 1, for example (3 % 3) + 1 = 1.
            dots = (dots % 3) + 1
            delay(DOTS_MS)
        }
    }

    // done = 0 gives 0, raised to 0.03 so a sliver of the bar is visible; done = 3 gives 0.5, and
    // done = 6 gives 1.0. Because the 500 ms tween outlasts the 480 ms step, the animation usually
    // retargets before it settles.
    val progress by animateFloatAsState(
        targetValue = (done / ANALYZE_STEPS.size.toFloat()).coerceAtLeast(0.03f),
        animationSpec = tween(durationMillis = 500),
        label = "analyze-bar",
    )

    // Children draw in order, so the backdrop stays behind the scrolling column.
    Box(modifier.fillMaxSize().background(DalbeniaSummit.bg), contentAlignment = Alignment.TopStart) {
        DalbeniaBrandBackdrop(Modifier.fillMaxSize(), false)
        // Vertical scrolling keeps the last items reachable when the fixed spacers and the 176 dp
        // orb exceed the screen height.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(72.dp))
            OrbVideo(
                multiplyColor = DalbeniaSummit.bg,
                modifier = Modifier.size(176.dp).clip(CircleShape),
            )
            Spacer(Modifier.height(22.dp))
            Text(
                text = "Analizando" + ".".repeat(dots),
                color = DalbeniaSummit.textPrimary,
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = rememberDisplayFontFamily(),
                letterSpacing = (-1).sp,
            )
            Spacer(Modifier.height(8.dp))
            Text("Construyendo tu ruta con IA", color = DalbeniaSummit.textSecondary, fontSize = 15.sp)
            Spacer(Modifier.height(30.dp))

            // Barra de progreso gradiente
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 18.dp)
                    .height(8.dp)
                    .clip(RoundedCornerShape(99.dp))
                    .background(DalbeniaSummit.trackBg),
            ) {
                // fillMaxWidth(progress) sizes the fill as a fraction of the padded track width;
                // clipping both boxes keeps the fill's ends rounded inside the track.
                Box(
                    Modifier
                        .fillMaxWidth(progress)
                        .height(8.dp)
                        .clip(RoundedCornerShape(99.dp))
                        .background(Brush.horizontalGradient(listOf(DalbeniaSummit.primary, DalbeniaSummit.secondary))),
                )
            }

            Spacer(Modifier.height(22.dp))
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // With done = 2, only items 0 and 1 satisfy index < done, so exactly the first
                // done items appear completed.
                ANALYZE_STEPS.forEachIndexed { index, step ->
                    AnalyzeItem(label = step, isDone = index < done)
                }
            }
            Spacer(Modifier.height(30.dp))
        }
    }
}

/**
 * Renders one step as a card whose opacity and colours animate between the pending and completed
 * looks whenever isDone flips.
 */
@Composable
private fun AnalyzeItem(label: String, isDone: Boolean) {
    // Pending items sit at 55% opacity, and completed items animate to full opacity over 400 ms.
    val itemAlpha by animateFloatAsState(
        targetValue = if (isDone) 1f else 0.55f,
        animationSpec = tween(400),
        label = "item-alpha",
    )
    val circleBg by animateColorAsState(
        targetValue = if (isDone) DalbeniaSummit.successSoft else DalbeniaSummit.primarySoft,
        animationSpec = tween(300),
        label = "circle-bg",
    )
    val textColor by animateColorAsState(
        targetValue = if (isDone) DalbeniaSummit.textPrimary else DalbeniaSummit.textFaint,
        animationSpec = tween(300),
        label = "item-text",
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .graphicsLayer { alpha = itemAlpha }
            .summitCard(shape = RoundedCornerShape(16.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        StepStatusIcon(isDone = isDone, circleBg = circleBg)
        Text(
            text = label,
            color = textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-0.15).sp,
        )
    }
}

// Círculo de estado: check al completar, punto mientras está pendiente
@Composable
private fun StepStatusIcon(isDone: Boolean, circleBg: Color) {
    // Both indicators below share this centred circle, so during a change the dot fading out and
    // the check appearing overlap in the same spot.
    Box(
        Modifier.size(32.dp).clip(CircleShape).background(circleBg),
        contentAlignment = Alignment.Center,
    ) {
        AnimatedVisibility(
            visible = isDone,
            enter = scaleIn(spring(stiffness = 400f), initialScale = 0.3f) + fadeIn(),
            exit = scaleOut(targetScale = 0.3f) + fadeOut(),
        ) {
            Icon(Icons.Rounded.Check, contentDescription = null, tint = DalbeniaSummit.success, modifier = Modifier.size(16.dp))
        }
        AnimatedVisibility(
            visible = !isDone,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Box(Modifier.size(6.dp).clip(CircleShape).background(DalbeniaSummit.primary))
        }
    }
}
