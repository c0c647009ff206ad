package com.dalbenia.mobile.domain.model

/** Cantidad de monedas y XP otorgadas por un tipo de evento. */
data class RewardAmount(
    val eventType: String,
    val coins: Int,
    val xp: Int,
    val active: Boolean,
)
