/*
 * Renders the CV flow's objective step: a heading, a hint and one `ObjectiveOption` per entry of
 * `CvObjectives`. Selection is read by comparing ids with `state.formData.objective`. Every tap
 * only sends `SetObjective` with the tapped id, so what a repeated tap does is decided where that
 * intent is handled.
 */
package com.dalbenia.mobile.feature.onboarding.screens.cv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.feature.onboarding.components.cv.CvObjectives
import com.dalbenia.mobile.feature.onboarding.components.cv.ObjectiveOption
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowIntent
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowUiState

/** Last CV step: one objective from [CvObjectives]; tapping the chosen one clears it. */
@Composable
fun CvObjectiveStep(
    state: CvFlowUiState,
    onIntent: (CvFlowIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // `verticalScroll` keeps a long list of objectives reachable. Because padding comes after it,
    // the 24 dp side padding belongs to the scrolled content.
    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            "¿Cuál es tu objetivo?",
            color = Dalbenia.colors.onSurface,
            style = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.4).sp),
        )
        Text(
            "Con él elegimos tus rutas recomendadas.",
            color = Dalbenia.colors.onSurfaceMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Together with the column's 10 dp spacing on both sides, this spacer leaves 28 dp between
        // the hint and the first option (10 + 8 + 10).
        Spacer(Modifier.height(8.dp))
        // Each option is selected only when its id equals the stored objective. A null objective
        // selects none, and distinct ids mean at most one option shows as selected.
        CvObjectives.forEach { objective ->
            ObjectiveOption(
                objective = objective,
                selected = state.formData.objective == objective.id,
                onClick = { onIntent(CvFlowIntent.SetObjective(objective.id)) },
            )
        }
    }
}
