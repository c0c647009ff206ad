package com.dalbenia.mobile.feature.onboarding.state

/**
 * Onboarding intents:
 *  - Welcome: [BeginOnboarding]
 *  - Analyzing: [EnterAnalyzing]
 *  - shared: [Back]
 */
sealed interface OnboardingIntent {
    data object BeginOnboarding : OnboardingIntent
    data object EnterAnalyzing : OnboardingIntent
    /**
     * Shared by all steps; it carries no data and names no target.
     */
    data object Back : OnboardingIntent
}
