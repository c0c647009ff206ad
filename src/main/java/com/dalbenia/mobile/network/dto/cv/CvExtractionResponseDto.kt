/*
 * Pairs a CV extraction with its parse metadata as one serializable response.
 */
package com.dalbenia.mobile.network.dto.cv

import kotlinx.serialization.Serializable

@Serializable
data class CvExtractionResponseDto(
    val extraction: CvExtractionDto,
    val meta: CvParseMetaDto,
)
