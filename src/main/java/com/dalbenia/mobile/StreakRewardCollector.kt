/*
 * Turns streak changes in a stream of game stats into reward banners. A shared Int ref holds the
 * last streak shown and is mirrored to game preferences. A higher streak raises that mark and
 * appends a banner to the queue. A lower one only lowers the mark. An equal or null value does
 * nothing.
 */
package com.dalbenia.mobile

import androidx.compose.runtime.MutableState
import com.dalbenia.mobile.designsystem.components.reward.RewardIcon
import com.dalbenia.mobile.domain.model.GameStats
import com.dalbenia.mobile.domain.repository.GamePreferences
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class StreakRewardCollector(
    private val lastShown: Ref.IntRef,
    private val gamePrefs: GamePreferences,
    private val rewardQueue: MutableState<List<RewardBanner>>,
) : FlowCollector<GameStats?> {

    override suspend fun emit(value: GameStats?) {
        val stats = value ?: return
        val current = stats.currentStreak
        when {
            current > lastShown.element -> {
                lastShown.element = current
                gamePrefs.setLastStreakShown(current)
                rewardQueue.value = rewardQueue.value + RewardBanner(
                    title = if (current > 1) "¡Racha de $current días!" else "¡Racha iniciada!",
                    subtitle = if (current > 1) "Sigue así para no perderla" else "Vuelve mañana para sumar +1",
                    icon = RewardIcon.STREAK,
                )
            }
            // Lowering the mark after a reset lets the next rise show a banner again.
            current < lastShown.element -> {
                lastShown.element = current
                gamePrefs.setLastStreakShown(current)
            }
        }
    }
}
