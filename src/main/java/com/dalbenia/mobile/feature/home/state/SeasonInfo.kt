/*
 * Holds a season's name, whether it is active, days left, league and season XP.
 */
package com.dalbenia.mobile.feature.home.state

data class SeasonInfo(
    val name: String,
    val active: Boolean,
    val daysLeft: Int,
    val league: String,
    val seasonXp: Int,
) {
    companion object {
        /**
         * Inactive default with an empty name, zero days and XP, and league "bronze".
         */
        val NONE = SeasonInfo(
            name = "",
            active = false,
            daysLeft = 0,
            league = "bronze",
            seasonXp = 0,
        )
    }
}
