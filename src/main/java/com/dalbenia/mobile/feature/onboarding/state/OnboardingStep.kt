/*
 * Serializable sealed set of singleton steps, so kotlinx.serialization can encode the current
 * onboarding step and restore it by type.
 */
package com.dalbenia.mobile.feature.onboarding.state

import kotlinx.serialization.Serializable

/**
 * Top-level onboarding step.
 */
@Serializable
sealed interface OnboardingStep {
    /**
     * Default step of OnboardingFlowUiState when none is given.
     */
    @Serializable
    data object Welcome : OnboardingStep

    @Serializable
    data object Diagnostic : OnboardingStep

    @Serializable
    data object Analyzing : OnboardingStep

    @Serializable
    data object Quick : OnboardingStep

    @Serializable
    data object Cv : OnboardingStep
}
