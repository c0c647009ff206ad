/*
 * Renders a multi-step CV onboarding flow from a view model's UI state and sends every user action
 * back to it as a CvFlowIntent through onIntent. One-shot side effects from the view model are
 * routed to the caller's onCompleted and onExit callbacks. For each step, the screen either shows
 * a full-screen overlay or a stepped layout with a progress bar, animated step content and a
 * primary CTA whose label and enabled flag come from ctaFor. The experience and tools bottom
 * sheets are drawn above the content and share one haze state with it.
 */
package com.dalbenia.mobile.feature.onboarding.screens.cv

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.feature.onboarding.CvFlowViewModel
import com.dalbenia.mobile.feature.onboarding.components.cv.ExperienceSheet
import com.dalbenia.mobile.feature.onboarding.components.cv.ToolsEditBottomSheet
import com.dalbenia.mobile.feature.onboarding.components.quick.QuickProgressBar
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowIntent
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowSideEffect
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowStep
import com.dalbenia.mobile.feature.onboarding.state.cv.CvFlowUiState
import com.dalbenia.mobile.feature.onboarding.state.cv.index
import com.dalbenia.mobile.feature.onboarding.state.cv.isOverlay
import com.dalbenia.mobile.feature.onboarding.state.cv.progress
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import org.koin.compose.viewmodel.koinViewModel

/**
 * Passed as totalSteps to the progress bar; the stepped layout draws three steps: Upload,
 * ProfileReview and Objective.
 */
private const val TOTAL_STEPS = 3

/**
 * The caller supplies the CTA renderer, and onCompleted receives the recommended route ids carried
 * by the Completed side effect.
 */
@Composable
fun CvFlowScreen(
    onCompleted: (List<String>) -> Unit,
    onExit: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CvFlowViewModel = koinViewModel(),
    // Renders the primary CTA from its modifier, enabled flag, label and click handler.
    primaryButton: @Composable (Modifier, Boolean, String, () -> Unit) -> Unit,
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // updates pause while the screen is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // This one haze state is shared: the content box below is its source, and both sheets take it
    // so they can blur the content behind them.
    val hazeState = rememberHazeState()

    // Keyed on the view model, so collection restarts only if a different instance is passed, and
    // it is cancelled when the screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.sideEffects.collect {
            when (it) {
                is CvFlowSideEffect.Completed -> onCompleted(it.recommendedRouteIds)
                CvFlowSideEffect.ExitFlow -> onExit()
            }
        }
    }

    // Later children of a Box draw on top, so the sheets must stay after the content box to appear
    // above it.
    Box(modifier = modifier.fillMaxSize().background(Dalbenia.colors.bg)) {
        Box(modifier = Modifier.fillMaxSize().hazeSource(hazeState)) {
            // Overlay steps replace the whole stepped layout, including the progress bar and the
            // CTA.
            if (state.currentStep.isOverlay) {
                FullScreenOverlay(state = state, onIntent = viewModel::onIntent)
            } else {
                StepLayout(state = state, onIntent = viewModel::onIntent, primaryButton = primaryButton)
            }
        }

        if (state.showExperienceSheet) {
            ExperienceSheet(
                currentLabel = state.formData.experienceLabel,
                hazeState = hazeState,
                onSelect = { viewModel.onIntent(CvFlowIntent.SetExperience(it)) },
                onDismiss = { viewModel.onIntent(CvFlowIntent.CloseExperienceSheet) },
            )
        }
        // The two sheet flags are checked separately, so both sheets can show at once, with the
        // tools sheet drawn last and on top.
        if (state.showToolsSheet) {
            ToolsEditBottomSheet(
                mastered = state.formData.masteredTools,
                hazeState = hazeState,
                searchQuery = state.toolsSearchQuery,
                searchResults = state.toolsSearchResults,
                isSearching = state.isSearchingTools,
                onQueryChange = { viewModel.onIntent(CvFlowIntent.SetToolsSearchQuery(it)) },
                onAddCatalog = {
                    viewModel.onIntent(CvFlowIntent.AddCatalogToolToMastered(it))
                },
                onAddCustom = { viewModel.onIntent(CvFlowIntent.AddCustomMasteredTool(it)) },
                onRemove = { viewModel.onIntent(CvFlowIntent.RemoveMasteredTool(it)) },
                onDismiss = { viewModel.onIntent(CvFlowIntent.CloseToolsSheet) },
            )
        }
    }
}

@Composable
private fun StepLayout(
    state: CvFlowUiState,
    onIntent: (CvFlowIntent) -> Unit,
    primaryButton: @Composable (Modifier, Boolean, String, () -> Unit) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars)
            .windowInsetsPadding(WindowInsets.navigationBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(12.dp))
        QuickProgressBar(
            progress = state.currentStep.progress(),
            currentStepIndex = state.currentStep.index(),
            totalSteps = TOTAL_STEPS,
            onBack = { onIntent(CvFlowIntent.Back) },
        )
        Spacer(modifier = Modifier.height(24.dp))

        // weight(1f) gives the step content all the height left between the progress bar and the
        // CTA area.
        AnimatedContent(
            targetState = state.currentStep,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            transitionSpec = {
                val dir = if (targetState.index() >= initialState.index()) 1 else -1
                (
                    slideInHorizontally(tween(280)) { it * dir / 2 } +
                        fadeIn(tween(220))
                    ) togetherWith (
                    slideOutHorizontally(tween(280)) { -it * dir / 2 } +
                        fadeOut(tween(180))
                    )
            },
            label = "cv-step",
        ) { step ->
            when (step) {
                CvFlowStep.Upload -> CvUploadStep(state = state, onIntent = onIntent)
                CvFlowStep.ProfileReview -> CvProfileReviewStep(state = state, onIntent = onIntent)
                CvFlowStep.Objective -> CvObjectiveStep(state = state, onIntent = onIntent)
                // These steps draw nothing here; FullScreenOverlay is the branch that renders
                // them.
                CvFlowStep.Analyzing,
                CvFlowStep.Submitting,
                -> Unit
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
        // Every CTA click sends AdvanceStep whatever the step, so what advancing means is decided
        // in the view model.
        val cta = ctaFor(state)
        if (cta != null) {
            primaryButton(
                Modifier
                    .widthIn(max = 448.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                cta.enabled,
                cta.label,
            ) { onIntent(CvFlowIntent.AdvanceStep) }
        } else {
            // Reserves the CTA's space when the step has none.
            Spacer(modifier = Modifier.height(56.dp))
        }
        Spacer(modifier = Modifier.height(20.dp))
    }
}

/** The primary CTA for the current step, or null where the step has none. */
private fun ctaFor(state: CvFlowUiState): CvCta? =
    when (state.currentStep) {
        // With no CTA here, the upload step has to send its own intents through the onIntent it
        // receives.
        CvFlowStep.Upload -> null
        CvFlowStep.ProfileReview -> CvCta("Continuar", enabled = true)
        // Finalizar stays disabled until an objective has been chosen.
        CvFlowStep.Objective -> CvCta("Finalizar", enabled = state.formData.objective != null)
        // This when is an expression without else, so a new CvFlowStep value will not compile
        // until it gets a case here.
        CvFlowStep.Analyzing, CvFlowStep.Submitting -> null
    }

@Composable
private fun FullScreenOverlay(state: CvFlowUiState, onIntent: (CvFlowIntent) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars)
            .windowInsetsPadding(WindowInsets.navigationBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Any non-overlay step reaching this branch renders an empty, inset-padded column.
        when (state.currentStep) {
            CvFlowStep.Analyzing -> CvAnalyzingStep(state = state, onIntent = onIntent)
            // The processing screen gets only state and no intent callback, so it sends no user
            // actions from here.
            CvFlowStep.Submitting -> CvProcessingScreen(state = state)
            else -> Unit
        }
    }
}
