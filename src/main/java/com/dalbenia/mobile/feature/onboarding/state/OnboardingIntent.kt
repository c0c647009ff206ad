package com.dalbenia.mobile.feature.onboarding.state

/**
 * Onboarding intents:
 *  - Welcome: [BeginOnboarding], [BeginQuick], [BeginCv]
 *  - Analyzing: [EnterAnalyzing]
 *  - shared: [Back]
 */
sealed interface OnboardingIntent {
    data object BeginOnboarding : OnboardingIntent
    data object BeginQuick : OnboardingIntent
    data object BeginCv : OnboardingIntent
    data object EnterAnalyzing : OnboardingIntent
    /**
     * Shared by all steps; it carries no data and names no target.
     */
    data object Back : OnboardingIntent
}
