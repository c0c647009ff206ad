/*
 * Groups primary and secondary tool entries with plain mentioned strings; any missing list decodes
 * as empty.
 */
package com.dalbenia.mobile.network.dto.cv

import kotlinx.serialization.Serializable

@Serializable
data class CvToolsDto(
    val primary: List<CvToolDto> = emptyList(),
    val secondary: List<CvToolDto> = emptyList(),
    val mentioned: List<String> = emptyList(),
)
