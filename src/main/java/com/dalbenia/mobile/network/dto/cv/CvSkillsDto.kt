/*
 * Serializable holder of inferred skill entries; an absent list decodes as empty.
 */
package com.dalbenia.mobile.network.dto.cv

import kotlinx.serialization.Serializable

@Serializable
data class CvSkillsDto(
    val inferred: List<CvInferredSkillDto> = emptyList()
)
