package com.dalbenia.mobile.feature.home.components.juegos

/** Tiers ordered ascending by floor. */
internal val TIERS = listOf(
    LeagueTier("bronze", "Bronce", 0),
    LeagueTier("silver", "Plata", 500),
    LeagueTier("gold", "Oro", 2_000),
    LeagueTier("platinum", "Platino", 5_000),
    LeagueTier("diamond", "Diamante", 12_000),
    LeagueTier("master", "Maestro", 30_000),
)
