/*
 * Returned by submitQuick and submitCv: recommended route ids and the next step.
 */
package com.dalbenia.mobile.domain.repository

data class OnboardingResult(
    val recommendedRouteIds: List<String>,
    val nextStep: String
)
