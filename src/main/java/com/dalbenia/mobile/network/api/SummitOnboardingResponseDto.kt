/*
 * Serializable onboarding response whose id falls back to empty when absent from JSON.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class SummitOnboardingResponseDto(
    val id: String = "",
)
