/*
 * Describes a serializable request body for a CV flow, where only objective, tools,
 * experienceLevel and yearsOfExperience must always be supplied.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/**
 * Because the other fields have default values, decoding still succeeds when their keys are
 * absent.
 */
@Serializable
data class CvFlowRequestDto(
    val objective: String,
    val tools: List<CvFlowToolDto>,
    val experienceLevel: String,
    val yearsOfExperience: Double,
    val identity: String = "",
    val sector: String = "",
    val domainAffinity: List<CvFlowDomainAffinityDto> = emptyList(),
    val growthAreas: List<String> = emptyList(),
    val strengths: List<String> = emptyList(),
    val profileType: String = "",
    val selectedRouteIds: List<String> = emptyList(),
)
