/*
 * Holds questions, tags and string-keyed answer lists; each field defaults to empty when absent
 * from decoded input.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NetworkingTestDto(
    val questions: List<NetworkingQuestionDto> = emptyList(),
    val tags: List<NetworkingTagDto> = emptyList(),
    val answers: Map<String, List<String>> = emptyMap(),
)
