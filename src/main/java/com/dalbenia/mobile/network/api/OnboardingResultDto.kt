/*
 * Serializable onboarding result; route IDs or next step missing from the input decode as empty.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingResultDto(
    val recommendedRouteIds: List<String> = emptyList(),
    val nextStep: String = "",
)
