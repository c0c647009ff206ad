package com.dalbenia.mobile.feature.home.components.juegos

import java.util.Locale

/**
 * Translation of the league tiers and the progress toward the next one (UI only). Each tier has
 * a season-XP floor (`bronze` 0 → `master`).
 */
object LeagueInfo {

    /** Human-friendly name for a tier key. */
    fun label(key: String): String = TIERS.firstOrNull { it.key == key }?.label
        ?: key.replaceFirstChar { it.uppercase(Locale.ROOT) }

    /** The tier that follows [key] or null when already at the top tier or the key is unknown. */
    fun next(key: String): LeagueTier? {
        val idx = TIERS.indexOfFirst { it.key == key }
        return if (idx < 0 || idx >= TIERS.lastIndex) null else TIERS[idx + 1]
    }

    /** 0–1 progress from the [key] floor toward the next tier's floor using [seasonXp]. */
    fun progress(key: String, seasonXp: Long): Float {
        val cur = TIERS.firstOrNull { it.key == key } ?: TIERS[0]
        // The top tier or an unknown key shows a full bar.
        val nxt = next(key) ?: return 1f
        // Avoids division by zero if two adjacent floors are equal.
        val span = (nxt.floor - cur.floor).coerceAtLeast(1)
        // Silver at 1,250 XP gives (1250 − 500) / (2000 − 500) = 0.5; XP below the floor clamps to
        // 0.
        return ((seasonXp - cur.floor).toFloat() / span.toFloat()).coerceIn(0f, 1f)
    }
}
