package com.dalbenia.mobile.feature.home.components.juegos

/** One league tier (Bronce→Maestro): key, friendly label and the season-XP floor to reach it. */
data class LeagueTier(val key: String, val label: String, val floor: Long)
