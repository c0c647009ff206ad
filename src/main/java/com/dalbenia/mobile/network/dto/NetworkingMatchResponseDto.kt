/*
 * Serializable wrapper for a match payload; a missing matches field decodes as an empty list.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NetworkingMatchResponseDto(
    val matches: List<NetworkingMatchDto> = emptyList()
)
