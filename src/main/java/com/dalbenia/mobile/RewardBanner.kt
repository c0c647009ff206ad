package com.dalbenia.mobile

import com.dalbenia.mobile.designsystem.components.reward.RewardIcon

/**
 * Reusable banner card surfacing a reward / achievement moment.
 */
private data class RewardBanner(
    val title: String,
    val subtitle: String,
    val icon: RewardIcon = RewardIcon.COIN,
)
