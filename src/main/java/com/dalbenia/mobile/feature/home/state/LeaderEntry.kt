/*
 * One leaderboard row; isYou is false unless set explicitly.
 */
package com.dalbenia.mobile.feature.home.state

data class LeaderEntry(
    val rank: Int,
    val name: String,
    val points: Int,
    val initials: String,
    val isYou: Boolean = false,
)
