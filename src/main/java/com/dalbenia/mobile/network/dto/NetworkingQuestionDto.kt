/*
 * Holds one question's prompt, order, config and options; defaults let decoding succeed when any
 * key is absent.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NetworkingQuestionDto(
    val id: String = "",
    val prompt: String = "",
    val order: Int = 0,
    val config: NetworkingQuestionConfigDto = NetworkingQuestionConfigDto(),
    val options: List<NetworkingOptionDto> = emptyList()
)
