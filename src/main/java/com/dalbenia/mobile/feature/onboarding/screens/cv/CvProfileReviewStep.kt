/*
 * Shows the CV onboarding review screen as one scrollable column built from a CvFlowUiState.
 * Extracted profile values come from state.extraction, and editable values come from
 * state.formData. Child components change nothing themselves. Each user action is turned into a
 * CvFlowIntent and sent to onIntent, so the caller owns all state except the scroll position.
 */
package com.dalbenia.mobile.feature.onboarding.screens.cv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Spacer

import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.feature.onboarding.components.cv.AffinityBars
import com.dalbenia.mobile.feature.onboarding.components.cv.GreetingCard
import com.dalbenia.mobile.feature.onboarding.components.cv.InferredSkills
import com.dalbenia.mobile.feature.onboarding.components.cv.ProfileSummaryRow
import com.dalbenia.mobile.feature.onboarding.components.cv.ToolsSection
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowIntent
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowUiState

/** Horizontal padding of the profile review content. */
private val ProfileReviewHorizontalPadding = 24.dp

/**
 * Hero headline + [GreetingCard], then [ProfileSummaryRow],
 * [ToolsSection], [AffinityBars], and [InferredSkills].
 * Renders nothing while no extraction is available.
 */
@Composable
fun CvProfileReviewStep(
    state: CvFlowUiState,
    onIntent: (CvFlowIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The elvis return leaves the composable before anything is emitted, so the screen stays empty
    // until extraction arrives. Because rememberScrollState sits after this return, the scroll
    // position is dropped whenever extraction becomes null, and it starts at the top again.
    val extraction = state.extraction ?: return
    val scroll = rememberScrollState()

    // Padding is horizontal only, and spacedBy puts 20dp between every child, including the
    // trailing Spacer.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scroll)
            .padding(horizontal = ProfileReviewHorizontalPadding, vertical = 0.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The typography headlineSmall style is kept but its size, line height and weight are
        // overridden, so theme changes to those three values do not reach this headline.
        Text(
            text = "Este es tu punto de partida…",
            style = MaterialTheme.typography.headlineSmall.copy(
                fontSize = 22.sp,
                lineHeight = 28.sp,
                fontWeight = FontWeight.Bold,
            ),
            color = Dalbenia.colors.onSurface,
        )

        GreetingCard(greeting = extraction.summary.greeting)

        // The experience label is read from formData rather than extraction, so edits made in the
        // experience sheet show up here. Each remember(onIntent) rebuilds its lambda only when
        // onIntent changes, which keeps child callbacks stable across recompositions.
        ProfileSummaryRow(
            role = extraction.professional.currentRole,
            experienceLabel = state.formData.experienceLabel,
            sector = extraction.professional.sector,
            niche = extraction.summary.niche,
            onExperienceClick = remember(onIntent) { { onIntent(CvFlowIntent.OpenExperienceSheet) } },
        )

        // All three tool lists come from formData, and each callback maps to exactly one intent.
        // Removing uses a key, promoting a mentioned tool uses its raw value, and promoting a
        // suggestion passes the tool itself.
        ToolsSection(
            mastered = state.formData.masteredTools,
            mentioned = state.formData.mentionedTools,
            suggested = state.formData.suggestedTools,
            onOpenEditor = remember(onIntent) { { onIntent(CvFlowIntent.OpenToolsSheet) } },
            onRemoveMastered = remember(onIntent) {
                { key -> onIntent(CvFlowIntent.RemoveMasteredTool(key)) }
            },
            onPromoteMentioned = remember(onIntent) {
                { raw -> onIntent(CvFlowIntent.PromoteMentionedTool(raw)) }
            },
            onPromoteSuggested = remember(onIntent) {
                { tool -> onIntent(CvFlowIntent.PromoteSuggestedTool(tool)) }
            },
        )

        AffinityBars(affinity = extraction.domainAffinity)

        // Which skill is expanded lives in state.expandedSkillSlug, so a toggle only sends an
        // intent and the expansion shows after state updates.
        InferredSkills(
            skills = extraction.skills.inferred,
            expandedSlug = state.expandedSkillSlug,
            onToggleExpansion = remember(onIntent) {
                { slug -> onIntent(CvFlowIntent.ToggleSkillExpansion(slug)) }
            },
        )

        // With the 20dp arrangement gap before it, this leaves 36dp below the last section.
        Spacer(Modifier.height(16.dp))
    }
}
