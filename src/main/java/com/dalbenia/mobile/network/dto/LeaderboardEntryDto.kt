/*
 * Holds one leaderboard row decoded by kotlinx.serialization; every property has a default, so a
 * row with absent keys still decodes.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Missing numbers decode as zero, missing strings as empty, and a missing league as "bronze".
 */
@Serializable
data class LeaderboardEntryDto(
    val rank: Int = 0,
    @JsonNames("userId") val userId: String = "",
    @JsonNames("displayName") val displayName: String = "",
    @JsonNames("avatarUrl") val avatarUrl: String = "",
    val level: Int = 0,
    val prestige: Int = 0,
    @JsonNames("totalXp") val totalXp: Long = 0,
    val league: String = "bronze",
    @JsonNames("currentStreak") val currentStreak: Int = 0,
)
