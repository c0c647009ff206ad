package com.dalbenia.mobile.feature.home.state

/** Player progression. */
data class PlayerStats(
    val level: Int,
    val xp: Int,
    val xpMax: Int,
    val aecoins: Int,
    val streak: Int,
) {
    /** Progress toward the next level, 0f..1f. */
    val xpProgress: Float
        get() = if (xpMax <= 0) 0f else (xp.toFloat() / xpMax).coerceIn(0f, 1f)
}
