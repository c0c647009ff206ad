/*
 * Fetches leaderboard rows, passing limit to the API, and converts each into a LeaderboardEntry
 * with the same nullable meUserId.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.model.LeaderboardEntry

suspend fun GamificationRepositoryImpl.fetchLeaderboardResult(
    limit: Int,
    meUserId: String?,
): List<LeaderboardEntry> = api.leaderboard(limit).data.map { it.toDomain(meUserId) }
