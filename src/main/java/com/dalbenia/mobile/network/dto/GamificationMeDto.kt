/*
 * Holds decoded gamification status for the current user: level and its titles, XP totals and
 * progress within the level, prestige, streaks, season XP and league.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Only level is required, so decoding fails without it; any other absent key takes its default, so
 * a missing league becomes "bronze" and missing XP fields become 0.
 */
@Serializable
data class GamificationMeDto(
    val level: Int,
    @JsonNames("levelTitle") val levelTitle: String = "",
    @JsonNames("nextLevelTitle") val nextLevelTitle: String = "",
    @JsonNames("totalXp") val totalXp: Long = 0,
    @JsonNames("xpIntoLevel") val xpIntoLevel: Long = 0,
    @JsonNames("xpToNextLevel") val xpToNextLevel: Long = 0,
    @JsonNames("levelProgress") val levelProgress: Double = 0.0,
    val prestige: Int = 0,
    @JsonNames("currentStreak") val currentStreak: Int = 0,
    @JsonNames("longestStreak") val longestStreak: Int = 0,
    @JsonNames("seasonXp") val seasonXp: Long = 0,
    val league: String = "bronze",
)
