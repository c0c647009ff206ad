/*
 * Renders a three-question onboarding flow and its submitting step, driven by QuickFlowViewModel's
 * uiState. Every user action becomes a QuickFlowIntent passed to onIntent, and the view model
 * answers with a new state or a one-shot side effect. Those side effects are collected here and
 * turned into the onCompleted and onExit callbacks. The only local state is whether the tool
 * search sheet is open. The caller supplies the primary button as a slot, so this screen decides
 * its modifier, enabled flag, label and click action but not how it looks.
 */
package com.dalbenia.mobile.feature.onboarding.screens.quick

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.designsystem.components.brain.BrainState
import com.dalbenia.mobile.designsystem.components.brain.BrainWebView
import com.dalbenia.mobile.feature.onboarding.QuickFlowViewModel
import com.dalbenia.mobile.feature.onboarding.components.quick.QuickProgressBar
import com.dalbenia.mobile.feature.onboarding.components.quick.ToolSearchBottomSheet
import com.dalbenia.mobile.feature.onboarding.state.quick.ExperienceLevel
import com.dalbenia.mobile.feature.onboarding.state.quick.Identity
import com.dalbenia.mobile.feature.onboarding.state.quick.LearningStyle
import com.dalbenia.mobile.feature.onboarding.state.quick.Objective
import com.dalbenia.mobile.feature.onboarding.state.quick.ProjectType
import com.dalbenia.mobile.feature.onboarding.state.quick.QuickFlowIntent
import com.dalbenia.mobile.feature.onboarding.state.quick.QuickFlowSideEffect
import com.dalbenia.mobile.feature.onboarding.state.quick.QuickFlowStep
import com.dalbenia.mobile.feature.onboarding.state.quick.index
import com.dalbenia.mobile.feature.onboarding.state.quick.progress
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import org.koin.compose.viewmodel.koinViewModel

/**
 * The primaryButton slot receives its arguments by position in the order modifier, enabled, label,
 * onClick, so the caller's lambda must accept them in that order.
 */
@Composable
fun QuickFlowScreen(
    onCompleted: (List<String>) -> Unit,
    onExit: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: QuickFlowViewModel = koinViewModel(),
    primaryButton: @Composable (
        modifier: Modifier,
        enabled: Boolean,
        label: String,
        onClick: () -> Unit,
    ) -> Unit,
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, and it
    // recomposes this screen whenever the view model emits a new state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // One haze state is shared by the column, which is the blur source, and the tool sheet, which
    // draws over it.
    val hazeState = rememberHazeState()
    // This uses remember rather than rememberSaveable, so the sheet closes after a configuration
    // change. It is set to true only by the custom-tool click in PerfilOperativoStep and to false
    // only by the sheet's onDismiss.
    var showToolSheet by remember { mutableStateOf(false) }

    // Keyed on viewModel, so collection restarts only when a different view model instance is
    // passed. The running collector keeps the onCompleted and onExit lambdas that were captured
    // when it launched.
    LaunchedEffect(viewModel) {
        viewModel.sideEffects.collect { effect ->
            when (effect) {
                is QuickFlowSideEffect.Completed -> onCompleted(effect.recommendedRouteIds)
                QuickFlowSideEffect.ExitFlow -> onExit()
            }
        }
    }

    // Only the last question step, TuEnfoque, gets "Comenzar". Submitting also gets "Continuar",
    // but the button is disabled on that step.
    val continueLabel = when (uiState.currentStep) {
        QuickFlowStep.TuEnfoque -> "Comenzar"
        else -> "Continuar"
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Dalbenia.colors.bg),
    ) {
        // Insets are applied to the column, not the outer Box, so the background colour still
        // fills behind the status and navigation bars.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .hazeSource(hazeState)
                .windowInsetsPadding(WindowInsets.statusBars)
                .windowInsetsPadding(WindowInsets.navigationBars),
        ) {
            Spacer(Modifier.height(12.dp))

            // totalSteps is fixed at 3, the number of question steps. The Submitting step shares
            // the same progress() and index() extensions.
            QuickProgressBar(
                progress = uiState.currentStep.progress(),
                currentStepIndex = uiState.currentStep.index(),
                totalSteps = 3,
                onBack = { viewModel.onIntent(QuickFlowIntent.Back) },
            )

            // In the transition below, moving from a lower index to a higher one (or to an equal
            // one) gives direction 1. The new step enters from +width/2 while the old one leaves
            // toward -width/2. Going back gives -1 and mirrors both offsets. Both slides last 280
            // ms, the fade-in 220 ms and the fade-out 180 ms.
            Spacer(Modifier.height(24.dp))

            // Step content with directional slide + fade when navigating
            // forward, and a mirrored slide for going back.
            AnimatedContent(
                targetState = uiState.currentStep,
                transitionSpec = {
                    val direction = if (
                        targetState.index() >= initialState.index()
                    ) 1 else -1
                    (
                        slideInHorizontally(
                            animationSpec = tween(280),
                            initialOffsetX = { it * direction / 2 },
                        ) + fadeIn(tween(220))
                        ) togetherWith (
                        slideOutHorizontally(
                            animationSpec = tween(280),
                            targetOffsetX = { -it * direction / 2 },
                        ) + fadeOut(tween(180))
                        )
                },
                label = "quick-step",
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            ) { step ->
                when (step) {
                    // The branch uses the lambda's step, so outgoing content keeps drawing its own
                    // step during the animation. Every branch still reads the current uiState.
                    QuickFlowStep.PuntoPartida -> PuntoPartidaStep(
                        state = uiState,
                        onExperienceChanged = { it: ExperienceLevel ->
                            viewModel.onIntent(QuickFlowIntent.SetExperienceLevel(it))
                        },
                        onObjectiveChanged = { it: Objective ->
                            viewModel.onIntent(QuickFlowIntent.SetObjective(it))
                        },
                    )

                    // Adding a custom tool opens the local sheet instead of sending an intent. The
                    // tool itself reaches the view model later, through the sheet's onAdd.
                    QuickFlowStep.PerfilOperativo -> PerfilOperativoStep(
                        state = uiState,
                        onToggleProjectType = { it: ProjectType ->
                            viewModel.onIntent(QuickFlowIntent.ToggleProjectType(it))
                        },
                        onSetSpecialty = {
                            viewModel.onIntent(QuickFlowIntent.SetSpecialty(it))
                        },
                        onSetIdentity = { it: Identity ->
                            viewModel.onIntent(QuickFlowIntent.SetIdentity(it))
                        },
                        onToggleTool = {
                            viewModel.onIntent(QuickFlowIntent.ToggleTool(it))
                        },
                        onAddCustomToolClick = { showToolSheet = true },
                    )

                    QuickFlowStep.TuEnfoque -> TuEnfoqueStep(
                        state = uiState,
                        onSetLearningStyle = { it: LearningStyle ->
                            viewModel.onIntent(QuickFlowIntent.SetLearningStyle(it))
                        },
                    )

                    // Submitting shows the processing screen in the same animated slot. Its index
                    // decides the slide direction.
                    QuickFlowStep.Submitting -> QuickFlowProcessingScreen(uiState)
                }
            }

            Spacer(Modifier.height(16.dp))

            // Every click sends AdvanceStep, whatever the step. What advancing means, including
            // starting submission from TuEnfoque, is decided by the view model.
            primaryButton(
                Modifier
                    .widthIn(max = 448.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                uiState.currentStep != QuickFlowStep.Submitting,
                continueLabel,
                { viewModel.onIntent(QuickFlowIntent.AdvanceStep) },
            )

            Spacer(Modifier.height(20.dp))
        }

        // Invisible 1dp brain view composed ahead of the processing step.
        if (uiState.currentStep == QuickFlowStep.TuEnfoque) {
            // The Box aligns its children top-start by default, so this 1 dp view sits in the
            // corner over the column. alpha 0 hides it, but it stays in composition. It is removed
            // as soon as the step leaves TuEnfoque.
            Box(
                modifier = Modifier
                    .size(1.dp)
                    .alpha(0f),
            ) {
                BrainWebView(state = BrainState.Processing)
            }
        }

        if (showToolSheet) {
            // onAdd forwards each added tool as an intent but does not close the sheet. Only
            // onDismiss resets showToolSheet.
            ToolSearchBottomSheet(
                hazeState = hazeState,
                onDismiss = { showToolSheet = false },
                onAdd = { viewModel.onIntent(QuickFlowIntent.AddCustomTool(it)) },
            )
        }
    }
}

/**
 * Fills the available space with 24 dp padding and shows the label in the muted surface colour at
 * the top start.
 */
@Composable
private fun StepPlaceholder(label: String) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
    ) {
        Text(
            text = label,
            color = Dalbenia.colors.onSurfaceMuted,
        )
    }
}
