/*
 * Calls the season leaderboard API with the given limit and maps each returned item to a
 * SeasonStanding, passing meUserId to every mapping and keeping API order.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.model.SeasonStanding

internal suspend fun GamificationRepositoryImpl.fetchSeasonLeaderboardNetworkResult(limit: Int, meUserId: String?): List<SeasonStanding> {
    val list = api.seasonLeaderboard(limit = limit).data
    val result = ArrayList<SeasonStanding>(list.size)
    for (item in list) {
        result.add(item.toDomain(meUserId))
    }
    return result
}
