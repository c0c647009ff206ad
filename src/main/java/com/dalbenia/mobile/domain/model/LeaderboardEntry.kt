/*
 * Immutable leaderboard row that pairs a rank with one user's profile fields, progress figures and
 * an isYou flag.
 */
package com.dalbenia.mobile.domain.model

data class LeaderboardEntry(
    val rank: Int,
    val userId: String,
    val name: String,
    val avatarUrl: String,
    val level: Int,
    val prestige: Int,
    val totalXp: Long,
    val league: String,
    val currentStreak: Int,
    val isYou: Boolean
)
