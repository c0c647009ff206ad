/*
 * Kotlinx-serializable option record whose fields all have defaults, so decoding tolerates missing
 * keys.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NetworkingOptionDto(
    val id: String = "",
    val label: String = "",
    val order: Int = 0,
    val weights: Map<String, Double> = emptyMap(),
)
