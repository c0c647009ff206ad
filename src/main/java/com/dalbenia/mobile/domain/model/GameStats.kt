/*
 * Snapshot of player level, XP, coins, streaks and league, with a derived cap flag and an empty
 * default.
 */
package com.dalbenia.mobile.domain.model

data class GameStats(
    val level: Int,
    val levelTitle: String,
    val nextLevelTitle: String,
    val totalXp: Long,
    val xpIntoLevel: Int,
    val xpToNextLevel: Int,        // 0 = al tope de nivel
    val levelProgress: Float,
    val prestige: Int,
    val coinBalance: Int,
    val currentStreak: Int,
    val longestStreak: Int,
    val seasonXp: Int,
    val league: String,
) {
    /**
     * A negative xpToNextLevel counts as capped too, not only zero.
     */
    val atCap: Boolean get() = xpToNextLevel <= 0
    companion object {
        /**
         * Level 1 with zero XP, progress and coins, blank titles, and the bronze league.
         */
        val EMPTY = GameStats(1, "", "", 0L, 0, 0, 0f, 0, 0, 0, 0, 0, "bronze")
    }
}
