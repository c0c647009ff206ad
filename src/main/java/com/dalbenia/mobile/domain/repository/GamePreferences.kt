package com.dalbenia.mobile.domain.repository

import kotlinx.coroutines.flow.Flow

/**
 * Acceso a las preferencias de juego: si el saludo del Home ya se mostró y
 * la última racha mostrada.
 */
interface GamePreferences {
    /**
     * Reads and writes both suspend, so call them from a coroutine.
     */
    suspend fun isHomeGreeted(): Boolean
    suspend fun markHomeGreeted()

    suspend fun getLastStreakShown(): Int
    suspend fun setLastStreakShown(value: Int)

    fun getWelcomeBannerSeenForUser(userId: String): Flow<Boolean>
    suspend fun markWelcomeBannerSeenForUser(userId: String)
}
