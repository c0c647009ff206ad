package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/** Domain affinity entry. */
@Serializable
data class CvFlowDomainAffinityDto(
    val domainName: String,
    val affinity: Double
)
