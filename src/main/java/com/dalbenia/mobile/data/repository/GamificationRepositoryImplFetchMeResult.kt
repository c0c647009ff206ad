package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.model.GameStats

suspend fun GamificationRepositoryImpl.fetchMeResult(): GameStats {
    // The stats call is not wrapped, so its failures reach the caller; only the wallet lookup is
    // caught.
    val dto = api.me().data
    // The coin balance comes from the wallet API; any failure there falls back to 0.
    val coins = runCatching { walletApi.me().data.coinBalance }.getOrDefault(0L)
    return dto.toDomain(coins)
}
