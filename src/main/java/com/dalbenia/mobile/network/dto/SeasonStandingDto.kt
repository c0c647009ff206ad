/*
 * A user's season standing decoded from JSON; absent keys take defaults, so an empty object yields
 * rank 0, seasonXp 0 and league "bronze".
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * The opt-in covers the experimental JsonNames annotations below.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class SeasonStandingDto(
    val rank: Int = 0,
    @JsonNames("userId")
    val userId: String = "",
    @JsonNames("displayName")
    val displayName: String = "",
    @JsonNames("avatarUrl")
    val avatarUrl: String = "",
    @JsonNames("seasonXp")
    val seasonXp: Long = 0L,
    val league: String = "bronze",
)
