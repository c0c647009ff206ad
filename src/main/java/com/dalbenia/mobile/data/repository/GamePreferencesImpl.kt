/*
 * Serves GamePreferences by forwarding each call to AppPreferences, so this class keeps no state
 * of its own. The welcome-banner flag is keyed by userId and read as a Flow, while the streak and
 * home greeting are read once through suspend calls.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.database.preferences.AppPreferences
import com.dalbenia.mobile.domain.repository.GamePreferences
import kotlinx.coroutines.flow.Flow

/**
 * Implementación de [GamePreferences] que delega en [AppPreferences].
 */
class GamePreferencesImpl(
    private val prefs: AppPreferences,
) : GamePreferences {

    override suspend fun getLastStreakShown(): Int = prefs.getLastStreakShown()

    override suspend fun setLastStreakShown(value: Int) = prefs.setLastStreakShown(value)

    override suspend fun isHomeGreeted(): Boolean = prefs.isHomeGreeted()

    /**
     * The block body makes this override return Unit whatever AppPreferences.markHomeGreeted
     * returns.
     */
    override suspend fun markHomeGreeted() {
        prefs.markHomeGreeted()
    }

    override fun getWelcomeBannerSeenForUser(userId: String): Flow<Boolean> = prefs.welcomeBannerSeen(userId)

    override suspend fun markWelcomeBannerSeenForUser(userId: String) = prefs.markWelcomeBannerSeen(userId)
}
