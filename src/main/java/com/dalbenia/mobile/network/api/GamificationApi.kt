/*
 * Reads gamification data for the caller: their own status, reward rules, levels, the current
 * season, and paged lists for the leaderboard, the ledger and season standings. Each method sends
 * one GET to a relative path on the shared HttpClient, so the base URL comes from how that client
 * is set up. The response body is decoded into an ApiResponseDto wrapping the matching DTO. No
 * state is kept between calls, so they can be made in any order.
 */
package com.dalbenia.mobile.network.api

import com.dalbenia.mobile.network.dto.ApiResponseDto
import com.dalbenia.mobile.network.dto.GamificationMeDto
import com.dalbenia.mobile.network.dto.LeaderboardEntryDto
import com.dalbenia.mobile.network.dto.LedgerEntryDto
import com.dalbenia.mobile.network.dto.LevelDto
import com.dalbenia.mobile.network.dto.RewardRuleDto
import com.dalbenia.mobile.network.dto.SeasonDto
import com.dalbenia.mobile.network.dto.SeasonStandingDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class GamificationApi(
    private val client: HttpClient
) {
    suspend fun me(): ApiResponseDto<GamificationMeDto> =
        client.get("gamification/me").body()

    suspend fun rewards(): ApiResponseDto<List<RewardRuleDto>> =
        client.get("gamification/rewards").body()

    suspend fun levels(): ApiResponseDto<List<LevelDto>> =
        client.get("gamification/levels").body()

    suspend fun leaderboard(
        limit: Int = 20,
        offset: Int = 0
    ): ApiResponseDto<List<LeaderboardEntryDto>> =
        client.get("gamification/leaderboard") {
            // Paging is offset-based: with limit 20, offset 40 asks for the third page, entries 41
            // to 60.
            parameter("limit", limit)
            parameter("offset", offset)
        }.body()

    suspend fun ledger(
        limit: Int = 30,
        offset: Int = 0
    ): ApiResponseDto<List<LedgerEntryDto>> =
        client.get("gamification/ledger") {
            // The ledger pages by 30 by default, so offset 30 starts the second page.
            parameter("limit", limit)
            parameter("offset", offset)
        }.body()

    suspend fun currentSeason(): ApiResponseDto<SeasonDto> =
        client.get("gamification/seasons/current").body()

    suspend fun seasonLeaderboard(
        limit: Int = 20,
        offset: Int = 0
    ): ApiResponseDto<List<SeasonStandingDto>> =
        client.get("gamification/seasons/leaderboard") {
            // Same paging as the overall leaderboard, applied to standings within the current
            // season.
            parameter("limit", limit)
            parameter("offset", offset)
        }.body()
}
