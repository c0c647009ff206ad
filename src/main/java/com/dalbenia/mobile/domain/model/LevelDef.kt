package com.dalbenia.mobile.domain.model

/**
 * Both XP fields describe progress toward the next level, not this one.
 */
data class LevelDef(
    val level: Int,
    /** XP quedan hasta el siguiente nivel */
    val xpToNext: Int,
    /** XP requerido para el siguiente nivel */
    val xpRequired: Int,
    val title: String
)
