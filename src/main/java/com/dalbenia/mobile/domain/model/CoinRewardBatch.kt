package com.dalbenia.mobile.domain.model

/**
 * Coin rewards to celebrate: amounts and, index for index, the kind of event that earned each.
 */
data class CoinRewardBatch(
    val coins: List<Int>,
    val kinds: List<String>,
)
