/*
 * Serializable status whose completion flag must be present, while missing active route IDs decode
 * as empty.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingStatusDto(
    val isCompleted: Boolean,
    val activeRouteIds: List<String> = emptyList(),
)
