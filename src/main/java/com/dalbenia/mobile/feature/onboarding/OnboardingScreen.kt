/*
 * Renders the onboarding flow by collecting the view model's UI state and showing one screen per
 * step inside an animated host. Child screens report user actions as OnboardingIntent values sent
 * to the view model, which changes the step. The caller's onSkip is reached only from Welcome, and
 * onCompleted only from the Analyzing, quick and CV screens. System back goes through the same
 * Back intent that the in-screen exit buttons use.
 */
package com.dalbenia.mobile.feature.onboarding

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalbenia.mobile.designsystem.components.DalbeniaButtonStyle
import com.dalbenia.mobile.designsystem.components.DalbeniaPrimaryButton
import com.dalbenia.mobile.feature.onboarding.screens.WelcomeScreen
import com.dalbenia.mobile.feature.onboarding.screens.cv.CvFlowScreen
import com.dalbenia.mobile.feature.onboarding.screens.diagnostic.AnalyzingScreen
import com.dalbenia.mobile.feature.onboarding.screens.diagnostic.DiagnosticScreen
import com.dalbenia.mobile.feature.onboarding.screens.quick.QuickFlowScreen
import com.dalbenia.mobile.feature.onboarding.state.OnboardingIntent
import com.dalbenia.mobile.feature.onboarding.state.OnboardingStep
import org.koin.compose.viewmodel.koinViewModel

/**
 * 3-step onboarding flow wrapped in a single [AnimatedContent] host. The current
 * step is held in [OnboardingFlowViewModel].
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun OnboardingScreen(
    onSkip: () -> Unit,
    onCompleted: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: OnboardingFlowViewModel = koinViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED; each new state value recomposes this
    // function and picks the visible step.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // While Analyzing the handler is disabled, so it does not consume back presses and the next
    // registered handler gets them.
    BackHandler(enabled = state.step != OnboardingStep.Analyzing) {
        when (state.step) {
            OnboardingStep.Welcome -> onSkip()
            // The view model decides where Back leads, so system back and each screen's onExit
            // stay in step.
            OnboardingStep.Diagnostic, OnboardingStep.Quick, OnboardingStep.Cv -> viewModel.onIntent(OnboardingIntent.Back)
            // Needed only to keep the when exhaustive; the enabled flag stops this branch from
            // running.
            OnboardingStep.Analyzing -> { /* unreachable */ }
        }
    }

    // The incoming step fades in over 280 ms while the outgoing one fades out over 200 ms.
    // SizeTransform(clip = false) lets content draw outside the bounds during the size change.
    AnimatedContent(
        targetState = state.step,
        transitionSpec = {
            fadeIn(animationSpec = tween(280)) togetherWith
                fadeOut(animationSpec = tween(200)) using SizeTransform(clip = false)
        },
        modifier = modifier.fillMaxSize(),
        label = "onboarding-step",
    ) { targetStep ->
        when (targetStep) {
            // Welcome is the only step that can start each of the three paths or leave onboarding
            // entirely.
            OnboardingStep.Welcome -> WelcomeScreen(
                firstName = state.firstName,
                onContinue = { viewModel.onIntent(OnboardingIntent.BeginOnboarding) },
                onExitToHome = onSkip,
                onQuick = { viewModel.onIntent(OnboardingIntent.BeginQuick) },
                onCv = { viewModel.onIntent(OnboardingIntent.BeginCv) },
            )
            // Finishing the diagnostic does not end onboarding; it moves the flow to the Analyzing
            // step first.
            OnboardingStep.Diagnostic -> DiagnosticScreen(
                onCompleted = { viewModel.onIntent(OnboardingIntent.EnterAnalyzing) },
                onExit = { viewModel.onIntent(OnboardingIntent.Back) },
            )
            // Only this step of the diagnostic path hands control back to the caller.
            OnboardingStep.Analyzing -> AnalyzingScreen(onComplete = onCompleted)
            // Both flows end onboarding like the diagnostic; leaving them returns to Welcome.
            OnboardingStep.Quick -> QuickFlowScreen(
                onCompleted = { onCompleted() },
                onExit = { viewModel.onIntent(OnboardingIntent.Back) },
                primaryButton = flowPrimaryButton,
            )
            OnboardingStep.Cv -> CvFlowScreen(
                onCompleted = { onCompleted() },
                onExit = { viewModel.onIntent(OnboardingIntent.Back) },
                primaryButton = flowPrimaryButton,
            )
        }
    }
}

/** The primary CTA slot of the quick and CV flows. */
private val flowPrimaryButton: @Composable (Modifier, Boolean, String, () -> Unit) -> Unit =
    { modifier, enabled, label, onClick ->
        DalbeniaPrimaryButton(label, onClick, modifier, DalbeniaButtonStyle.SolidPill, enabled = enabled)
    }
