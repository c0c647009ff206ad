package com.dalbenia.mobile.feature.onboarding.state

/**
 * One-shot effects of the onboarding host. The steps change through [OnboardingStep], so no
 * effect is defined yet.
 */
sealed interface OnboardingSideEffect
