package com.dalbenia.mobile

import com.dalbenia.mobile.designsystem.components.reward.RewardIcon

/**
 * Reusable banner card surfacing a reward / achievement moment.
 */
data class RewardBanner(
    val title: String,
    val subtitle: String,
    val icon: RewardIcon = RewardIcon.COIN,
)

/** Readable reason of a coin reward, from the kind of event that earned it. */
internal fun mapRewardKindToDescription(kind: String): String = when (kind) {
    "user.registered" -> "¡Bienvenido a DALBENIA!"
    "onboarding.completed" -> "Onboarding completado"
    "quiz.completed" -> "Quiz completado"
    "login.daily" -> "Recompensa diaria"
    "streak.bonus" -> "Bono de racha"
    else -> "Meta completada"
}
