/*
 * Serializable onboarding request body that pairs a SummitDataDto with a SummitDeviceDto.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class SummitOnboardingRequestDto(
    val data: SummitDataDto,
    val device: SummitDeviceDto,
)
