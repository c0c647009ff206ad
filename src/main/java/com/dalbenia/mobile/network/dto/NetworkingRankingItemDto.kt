/*
 * One ranked session and its registered count; absent keys decode to defaults.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NetworkingRankingItemDto(
    val sessionId: String = "",
    val title: String = "",
    val location: String = "",
    val registered: Int = 0
)
