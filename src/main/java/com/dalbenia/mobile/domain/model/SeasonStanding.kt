package com.dalbenia.mobile.domain.model

/** One season leaderboard row (rank, season XP, league). */
data class SeasonStanding(
    val rank: Int,
    val userId: String,
    val name: String,
    val avatarUrl: String,
    val seasonXp: Long,
    val league: String,
    val isYou: Boolean,
)
