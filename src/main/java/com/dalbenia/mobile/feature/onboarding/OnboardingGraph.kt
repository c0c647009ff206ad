package com.dalbenia.mobile.feature.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Public entry point of the onboarding feature.
 *
 * @param onSkip      Called when the user skips onboarding.
 * @param onCompleted Called when onboarding completes.
 * @param modifier    Outer modifier applied to the onboarding screen.
 */
@Composable
fun OnboardingGraph(
    onSkip: () -> Unit,
    onCompleted: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Passes the callbacks and modifier through unchanged, so the screen decides when skip or
    // completion fires.
    OnboardingScreen(
        onSkip = onSkip,
        onCompleted = onCompleted,
        modifier = modifier,
    )
}
