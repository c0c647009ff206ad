/*
 * Carries one domain's affinity score with its tool, skill and experience signals.
 */
package com.dalbenia.mobile.network.dto.cv

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when a key is absent, yielding empty strings or zero.
 */
@Serializable
data class CvDomainAffinityDto(
    val domainName: String = "",
    val domainSlug: String = "",
    val domainIcon: String = "",
    val affinity: Double = 0.0,
    val toolSignal: Double = 0.0,
    val skillSignal: Double = 0.0,
    val experienceSignal: Double = 0.0,
)
