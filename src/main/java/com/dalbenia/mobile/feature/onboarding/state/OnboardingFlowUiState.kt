package com.dalbenia.mobile.feature.onboarding.state

/**
 * Defaults describe a fresh flow: Welcome step, no name known.
 */
data class OnboardingFlowUiState(
    val step: OnboardingStep = OnboardingStep.Welcome,
    /** First name of the user, or null when not known. */
    val firstName: String? = null,
)
