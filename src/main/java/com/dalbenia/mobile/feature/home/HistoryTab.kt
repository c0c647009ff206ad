package com.dalbenia.mobile.feature.home

/** Abas do histórico: XP × Coins. */
enum class HistoryTab {
    /**
     * Declaration order sets the ordinals, so Xp is 0 and Coins is 1.
     */
    Xp,
    Coins,
}
