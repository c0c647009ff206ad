/*
 * Returned by fetchStatus: whether onboarding is completed and the active route ids.
 */
package com.dalbenia.mobile.domain.repository

data class OnboardingStatus(
    val isCompleted: Boolean,
    val activeRouteIds: List<String>
)
