package com.dalbenia.mobile.database.preferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Preferencias simples de la app persistidas con Jetpack DataStore.
 * Incluye tema (sistema/claro/oscuro) e idioma.
 */
class AppPreferences(
    private val dataStore: DataStore<Preferences>
) {

    /** Flow reactivo del modo de tema ("system" | "light" | "dark"). */
    val themeMode: Flow<String> = dataStore.data.map { prefs ->
        prefs[THEME_MODE_KEY] ?: THEME_MODE_SYSTEM
    }

    /** Flow reactivo del código de idioma ("es" por defecto). */
    val locale: Flow<String> = dataStore.data.map { prefs ->
        prefs[LOCALE_KEY] ?: DEFAULT_LOCALE
    }

    /** Flow reactivo que indica si el usuario ya vio el onboarding. */
    val onboardingShown: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[ONBOARDING_SHOWN_KEY] ?: false
    }

    /**
     * Último hito de racha cuya celebración el usuario ya vio.
     */
    suspend fun getLastStreakShown(): Int = dataStore.data.map { prefs ->
        prefs[LAST_STREAK_SHOWN_KEY] ?: 0
    }.first()

    /**
     * Always overwrites, even with a lower milestone. 0 matches the unset default.
     */
    suspend fun setLastStreakShown(value: Int) {
        dataStore.edit { prefs -> prefs[LAST_STREAK_SHOWN_KEY] = value }
    }

    /**
     * Indica si ya se saludó al usuario en la pantalla de inicio.
     */
    suspend fun isHomeGreeted(): Boolean = dataStore.data.map { prefs ->
        prefs[HOME_GREETED_KEY] ?: false
    }.first()

    /**
     * Nothing here sets this back to false except clear().
     */
    suspend fun markHomeGreeted() {
        dataStore.edit { prefs -> prefs[HOME_GREETED_KEY] = true }
    }

    /** Whether [userId] has seen the welcome reward banner. */
    fun welcomeBannerSeen(userId: String): Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[booleanPreferencesKey("welcome_banner_seen_$userId")] ?: false
    }

    suspend fun markWelcomeBannerSeen(userId: String) {
        dataStore.edit { prefs -> prefs[booleanPreferencesKey("welcome_banner_seen_$userId")] = true }
    }

    /** Ids of the coin rewards already celebrated for [userId]. */
    suspend fun getSeenCoinRewards(userId: String): Set<String> = dataStore.data.map { prefs ->
        prefs[stringSetPreferencesKey("seen_coin_rewards_$userId")] ?: emptySet()
    }.first()

    suspend fun addSeenCoinRewards(userId: String, ids: Set<String>) {
        val key = stringSetPreferencesKey("seen_coin_rewards_$userId")
        dataStore.edit { prefs -> prefs[key] = (prefs[key] ?: emptySet()) + ids }
    }

    /**
     * The mode is stored as given, without checking it against the three constants. themeMode
     * emits any other string unchanged.
     */
    suspend fun setThemeMode(mode: String) {
        dataStore.edit { prefs -> prefs[THEME_MODE_KEY] = mode }
    }

    suspend fun setLocale(locale: String) {
        dataStore.edit { prefs -> prefs[LOCALE_KEY] = locale }
    }

    suspend fun setOnboardingShown(shown: Boolean) {
        dataStore.edit { prefs -> prefs[ONBOARDING_SHOWN_KEY] = shown }
    }

    /** Borra todas las preferencias guardadas. */
    suspend fun clear() {
        // Removes every key, so all readers fall back to their defaults: theme "system", locale
        // "es", onboarding and greeting false, and streak 0. Onboarding and the home greeting
        // therefore show again.
        dataStore.edit { prefs -> prefs.clear() }
    }

    companion object {
        const val THEME_MODE_SYSTEM = "system"
        const val THEME_MODE_LIGHT = "light"
        const val THEME_MODE_DARK = "dark"
        const val DEFAULT_LOCALE = "es"

        /**
         * These names are the stored identifiers. Renaming one leaves any saved value unread, and
         * the reader falls back to its default.
         */
        private val THEME_MODE_KEY = stringPreferencesKey("theme_mode")
        private val LOCALE_KEY = stringPreferencesKey("locale")
        private val ONBOARDING_SHOWN_KEY = booleanPreferencesKey("onboarding_shown")
        private val LAST_STREAK_SHOWN_KEY = intPreferencesKey("last_streak_shown")
        private val HOME_GREETED_KEY = booleanPreferencesKey("home_greeted")
    }
}
