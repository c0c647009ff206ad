/*
 * Shows the CV-processing screen: a brain animation, a status label that rotates while the CV is
 * being submitted, a fixed hint line, and an error message once submission fails.
 * `state.isSubmitting` starts and stops the rotation through a keyed effect that writes the local
 * `labelIndex`, which `AnimatedContent` reads. `state.submitError` separately switches the brain
 * to its error look and adds the error text.
 */
package com.dalbenia.mobile.feature.onboarding.screens.cv

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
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
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowUiState
import kotlinx.coroutines.delay

/**
 * Processing screen — DALBENIA Brain + processing label (3 variants, cycles every 900 ms
 * while submitting, driven by [LaunchedEffect]) + explicit error state.
 */
@Composable
fun CvProcessingScreen(
    state: CvFlowUiState,
    modifier: Modifier = Modifier,
) {
    // Remembered so the list keeps its identity across recompositions; its size sets the modulus
    // of the rotation.
    val labels = remember {
        listOf(
            "Construyendo tu perfil…",
            "Calculando rutas afines…",
            "Personalizando tu experiencia…",
        )
    }
    // Only the effect below writes this, and nothing resets it, so after submitting stops the last
    // shown label stays.
    var labelIndex by remember { mutableStateOf(0) }

    // Keyed on the flag, so every change cancels the running loop and starts a new one; the
    // endless loop ends only through that cancellation or when the screen leaves composition.
    LaunchedEffect(state.isSubmitting) {
        // When the flag turns false the new effect exits here, leaving the label frozen.
        if (!state.isSubmitting) return@LaunchedEffect
        // Counts from 0 rather than from `labelIndex`, so each restart first shows index 1 after
        // 900 ms.
        var i = 0
        while (true) {
            delay(900L)
            // With three labels this steps 1, 2, 0, 1…, one full cycle every 2.7 s.
            i = (i + 1) % labels.size
            labelIndex = i
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Error takes precedence: if `submitError` is set while `isSubmitting` is still true,
            // the brain shows Error but the label keeps rotating.
            BrainWebView(
                state = if (state.submitError != null) BrainState.Error else BrainState.Processing,
                modifier = Modifier.size(320.dp),
            )
            Spacer(Modifier.height(20.dp))
            // The 280 ms fade-in and 220 ms fade-out run together and finish well inside the 900
            // ms step, so transitions do not overlap.
            AnimatedContent(
                targetState = labelIndex,
                transitionSpec = {
                    (fadeIn(animationSpec = tween(280))) togetherWith
                        (fadeOut(animationSpec = tween(220)))
                },
                label = "cv-processing-label",
            ) { idx ->
                Text(
                    labels[idx.coerceIn(0, labels.lastIndex)],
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
                "Esto tomará un momento.",
                color = Dalbenia.colors.onSurfaceMuted,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            // Only the presence of an error matters; its value is not shown.
            state.submitError?.let {
                Spacer(Modifier.height(24.dp))
                Text(
                    "Ocurrió un error. Vuelve atrás para reintentar.",
                    color = Dalbenia.colors.danger,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
