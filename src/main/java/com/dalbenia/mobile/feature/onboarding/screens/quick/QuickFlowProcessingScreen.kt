/*
 * Shows a waiting screen while the quick onboarding flow submits: a 320 dp brain animation, a
 * status label that rotates every 900 ms while isSubmitting is true, a fixed hint, and an error
 * message when submitError is set. A LaunchedEffect writes the rotating index into remembered
 * state, and AnimatedContent reads it to cross-fade between labels. The same submitError check
 * picks the brain's Error state and adds the extra message, so the two always agree.
 */
package com.dalbenia.mobile.feature.onboarding.screens.quick

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.designsystem.components.brain.BrainState
import com.dalbenia.mobile.designsystem.components.brain.BrainWebView
import com.dalbenia.mobile.feature.onboarding.state.quick.QuickFlowUiState

import kotlinx.coroutines.delay

@Composable
fun QuickFlowProcessingScreen(
    state: QuickFlowUiState,
    modifier: Modifier = Modifier,
) {
    val labels = listOf(
        "Analizando tu perfil…",
        "Encontrando rutas afines…",
        "Personalizando tu experiencia…",
    )
    // Kept across recompositions and never reset here, so when submission stops the last shown
    // label stays on screen.
    var labelIndex by remember { mutableStateOf(0) }

    // Keyed on isSubmitting, so each change cancels the running loop and starts a new effect. When
    // the value is false, the effect returns at once and the label freezes.
    LaunchedEffect(state.isSubmitting) {
        if (!state.isSubmitting) return@LaunchedEffect
        // Cycles through the labels with its own counter, starting from the first one
        var i = 0
        // The local counter restarts at 0 on every relaunch, so if labelIndex was 2, the next
        // label shown is index 1. With three labels the sequence is 1, 2, 0, 1, … one step per 900
        // ms. The loop ends only when the effect is cancelled.
        while (true) {
            delay(900)
            i = (i + 1) % labels.size
            labelIndex = i
        }
    }

    Box(
        modifier = modifier.fillMaxSize().padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            BrainWebView(
                state = if (state.submitError != null) BrainState.Error else BrainState.Processing,
                modifier = Modifier.size(320.dp),
            )
            Spacer(Modifier.height(20.dp))
            // The 280 ms fade-in runs together with a 220 ms fade-out, so the old and new labels
            // overlap briefly. The index is clamped to the list bounds before lookup.
            AnimatedContent(
                targetState = labelIndex,
                transitionSpec = { fadeIn(tween(280)) togetherWith fadeOut(tween(220)) },
                label = "processing-label",
            ) { i ->
                Text(
                    text = labels[i.coerceIn(0, labels.lastIndex)],
                    color = Dalbenia.colors.onSurface,
                    style = TextStyle(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = (-0.2).sp,
                    ),
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Esto tomará un momento.",
                color = Dalbenia.colors.onSurfaceMuted,
                style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            // The 24 dp spacer and message appear only in the error case, so the layout grows when
            // an error arrives.
            if (state.submitError != null) {
                Spacer(Modifier.height(24.dp))
                Text(
                    text = "Ocurrió un error. Vuelve atrás para reintentar.",
                    color = Dalbenia.colors.danger,
                    style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
