/*
 * Holds the extracted CV sections as one serializable value, decoded with kotlinx.serialization.
 */
package com.dalbenia.mobile.network.dto.cv

import kotlinx.serialization.Serializable

/**
 * Only domainAffinity may be absent from input; it then decodes to an empty list.
 */
@Serializable
data class CvExtractionDto(
    val personal: CvPersonalDto,
    val professional: CvProfessionalDto,
    val tools: CvToolsDto,
    val skills: CvSkillsDto,
    val summary: CvSummaryDto,
    val domainAffinity: List<CvDomainAffinityDto> = emptyList(),
)
