/*
 * Fetches reward amounts and converts each response item into a RewardAmount; exceptions from the
 * API call are not caught here.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.model.RewardAmount

suspend fun GamificationRepositoryImpl.fetchRewardsResult(): List<RewardAmount> =
    api.rewards().data.map { it.toDomain() }
