/*
 * Grants the onboarding rewards: marks onboarding complete, queues two welcome banners whose coin
 * amounts come from the fetched reward list, then credits the onboarding coins. The pending flag
 * gates the whole flow and is cleared before the stats calls, so a repeat call returns early.
 */
package com.dalbenia.mobile

import androidx.compose.runtime.MutableState
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.GamificationRepository

suspend fun grantOnboardingRewards(
    authRepository: AuthRepository,
    gamification: GamificationRepository,
    pendingReward: MutableState<Boolean>,
    rewardQueue: MutableState<List<RewardBanner>>,
    rewardIndex: MutableState<Int>,
) {
    if (!pendingReward.value) return
    authRepository.markOnboardingCompleted()

    // A failed fetch gives an empty list, so the amounts fall back to 20 and 50.
    val rewards = (gamification.fetchRewards() as? AppResult.Success)?.data.orEmpty()
    val registered = rewards.firstOrNull { it.eventType == "user.registered" }?.coins ?: 20
    val onboarding = rewards.firstOrNull { it.eventType == "onboarding.completed" }?.coins ?: 50

    rewardQueue.value = listOf(
        RewardBanner("+$registered AECoins", "¡Bienvenido a DALBENIA!"),
        RewardBanner("+$onboarding AECoins", "Onboarding completado"),
    )
    rewardIndex.value = 0
    pendingReward.value = false

    gamification.refreshStats()
    // The balance is read before applyReward so reconcileAfterReward has the old value to compare
    // against.
    val previousBalance = gamification.stats.value?.coinBalance ?: 0
    gamification.applyReward(onboarding)
    gamification.reconcileAfterReward(previousBalance)
}
