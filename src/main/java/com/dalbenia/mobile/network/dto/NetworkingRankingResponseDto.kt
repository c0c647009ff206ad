/*
 * Wraps a serializable ranking list that falls back to empty when the key is absent.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NetworkingRankingResponseDto(
    val ranking: List<NetworkingRankingItemDto> = emptyList(),
)
