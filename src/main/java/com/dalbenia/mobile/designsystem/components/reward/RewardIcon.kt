package com.dalbenia.mobile.designsystem.components.reward

/** Glyph shown in the reward banner. */
enum class RewardIcon {
    /**
     * Default icon for RewardCelebration; that parameter also accepts null.
     */
    COIN,
    STREAK,
    SUCCESS,
}
