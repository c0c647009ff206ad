/*
 * Renders one onboarding step as a vertically scrolling column: a heading, a suggested-roles
 * section and a learning-style picker. The screen only reads QuickFlowUiState. Any change goes out
 * through onSetLearningStyle, so the caller must update the state for a new selection to show. The
 * roles section switches between placeholders and real cards on the loading flag. The picker is
 * built from the LearningStyle entries and keyed by slug.
 */
package com.dalbenia.mobile.feature.onboarding.screens.quick

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.dalbenia.mobile.feature.onboarding.components.quick.RolePreviewCard
import com.dalbenia.mobile.feature.onboarding.components.quick.SelectionGrid
import com.dalbenia.mobile.feature.onboarding.components.quick.SelectionGridOption
import com.dalbenia.mobile.feature.onboarding.components.quick.SkeletonCardGrid
import com.dalbenia.mobile.feature.onboarding.state.quick.LearningStyle
import com.dalbenia.mobile.feature.onboarding.state.quick.QuickFlowUiState

/** Suggested roles preview + learning style selection. */
@Composable
fun TuEnfoqueStep(
    state: QuickFlowUiState,
    onSetLearningStyle: (LearningStyle) -> Unit,
    modifier: Modifier = Modifier,
) {
    val ac = Dalbenia.colors

    // Padding is applied after verticalScroll, so the side padding sits inside the scrolled
    // content rather than around the viewport.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
    ) {
        // Heading
        Text(
            text = "Tu enfoque",
            color = ac.onSurface,
            style = TextStyle(
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.4).sp,
            ),
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = "Esto pensamos que encaja contigo. Ajusta tu ritmo abajo.",
            color = ac.onSurfaceMuted,
            style = MaterialTheme.typography.bodyMedium,
        )

        Spacer(Modifier.height(24.dp))

        // Roles
        SectionLabel("ROLES SUGERIDOS")
        Spacer(Modifier.height(10.dp))
        // While loading, exactly three single-column placeholders of 90dp are shown, however many
        // roles arrive later.
        if (state.isLoadingRoles) {
            SkeletonCardGrid(count = 3, columns = 1, itemHeight = 90.dp)
        } else {
            // Only the element at index 0 is flagged as the top match. An empty list draws nothing
            // between the spacers. Each card is followed by 10dp, so the last gap adds to the 20dp
            // below.
            state.rolePreview.forEachIndexed { index, role ->
                RolePreviewCard(
                    role = role,
                    isTopMatch = index == 0,
                )
                Spacer(Modifier.height(10.dp))
            }
        }

        Spacer(Modifier.height(20.dp))

        // Learning style
        SectionLabel("TU FORMA DE APRENDER")
        Spacer(Modifier.height(10.dp))
        // Options follow LearningStyle declaration order. selectedKey is null until a style is
        // chosen, and then nothing is highlighted. onSelect maps the slug back to its entry, and
        // an unmatched slug is silently ignored.
        SelectionGrid(
            options = LearningStyle.entries.map {
                SelectionGridOption(it.slug, it.label, it.description)
            },
            selectedKey = state.formData.learningStyle?.slug,
            onSelect = { slug ->
                LearningStyle.entries.find { it.slug == slug }?.let(onSetLearningStyle)
            },
            columns = 2,
        )

        Spacer(Modifier.height(40.dp))
    }
}

/**
 * Starts from labelSmall and overrides only size, weight and letter spacing. Callers pass text
 * already in uppercase.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text,
        color = Dalbenia.colors.onSurfaceMuted,
        style = MaterialTheme.typography.labelSmall.copy(
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.4.sp,
        ),
    )
}
