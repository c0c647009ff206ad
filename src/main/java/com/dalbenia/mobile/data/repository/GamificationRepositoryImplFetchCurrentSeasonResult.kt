/*
 * Fetches the current season and converts the response data into a domain Season.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.model.Season

suspend fun GamificationRepositoryImpl.fetchCurrentSeasonResult(): Season =
    api.currentSeason().data.toDomain()
