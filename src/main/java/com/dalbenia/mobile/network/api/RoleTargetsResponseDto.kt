/*
 * Pairs a decoded role with its skill and cluster ids, each list empty when omitted.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class RoleTargetsResponseDto(
    val role: RoleResponseDto,
    val skillIds: List<String> = emptyList(),
    val clusterIds: List<String> = emptyList(),
)
