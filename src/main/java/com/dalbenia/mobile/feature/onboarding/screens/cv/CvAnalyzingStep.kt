/*
 * Renders the CV analysis step of onboarding from a CvFlowUiState: a BrainWebView, a title, a list
 * of four analysis labels and, when analysis has failed, an error card with a retry button. Only
 * two state fields drive it. analyzingError picks the brain's Error or Processing state and
 * decides whether the card appears, and extraction marks the list complete. The screen keeps no
 * state of its own, and its only output is the retry tap, sent back as CvFlowIntent.RetryAnalyze
 * through onIntent.
 */
package com.dalbenia.mobile.feature.onboarding.screens.cv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.designsystem.components.brain.BrainState
import com.dalbenia.mobile.designsystem.components.brain.BrainWebView
import com.dalbenia.mobile.feature.onboarding.components.cv.AnalysisStepList
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowIntent
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowUiState

/**
 * Always passed to AnalysisStepList in this order. The same four entries show in every state, and
 * only the completion flag changes.
 */
private val AnalysisLabels = listOf(
    "Extrayendo datos personales",
    "Identificando experiencia laboral",
    "Detectando herramientas técnicas",
    "Construyendo perfil profesional",
)

@Composable
fun CvAnalyzingStep(
    state: CvFlowUiState,
    onIntent: (CvFlowIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The error takes priority for the brain. If analyzingError and extraction are both set,
        // the brain shows Error while the step list still shows complete.
        val brainState = if (state.analyzingError != null) BrainState.Error else BrainState.Processing
        BrainWebView(state = brainState, modifier = Modifier.size(280.dp))

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            "Analizando tu perfil",
            color = Dalbenia.colors.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium.copy(
                fontWeight = FontWeight.SemiBold,
                fontSize = 19.sp,
            ),
        )

        Spacer(modifier = Modifier.height(20.dp))

        // All steps count as done once the extraction result is available
        AnalysisStepList(
            AnalysisLabels,
            state.extraction != null,
        )

        // Uses the same null check as brainState, so the error card and the Error brain always
        // appear and disappear together.
        if (state.analyzingError != null) {
            Spacer(modifier = Modifier.height(24.dp))
            // The retry is only forwarded as an intent, and the card stays on screen until the
            // caller clears analyzingError.
            ErrorCard(onRetry = { onIntent(CvFlowIntent.RetryAnalyze) })
        }
    }
}

/**
 * Always shows the same service-unavailable message, whatever the actual analyzingError value is.
 */
@Composable
private fun ErrorCard(onRetry: () -> Unit) {
    // Clip and border both use a 14 dp RoundedCornerShape, so the outline lines up with the
    // clipped background.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Dalbenia.colors.dangerSubtle.copy(alpha = 0.55f))
            .border(1.dp, Dalbenia.colors.danger.copy(alpha = 0.3f), RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            "Nuestro servicio de IA no está disponible en este momento. Intenta de nuevo en unos minutos.",
            color = Dalbenia.colors.onSurface,
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp, lineHeight = 18.sp),
        )
        // Clip comes before background and clickable, so the tint and the touch ripple stay inside
        // the rounded corners. Padding comes after clickable, so the whole padded area is
        // tappable.
        Box(
            modifier = Modifier
                .align(Alignment.End)
                .clip(RoundedCornerShape(10.dp))
                .background(Dalbenia.colors.danger.copy(alpha = 0.1f))
                .clickable(onClick = onRetry)
                .padding(horizontal = 14.dp, vertical = 8.dp),
        ) {
            Text(
                "Reintentar",
                color = Dalbenia.colors.danger,
                style = MaterialTheme.typography.labelMedium.copy(
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 13.sp,
                ),
            )
        }
    }
}
