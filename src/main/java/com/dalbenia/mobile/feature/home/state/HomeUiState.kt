package com.dalbenia.mobile.feature.home.state

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

/**
 * Every piece of data the Home screen shows.
 */
data class HomeUiState(
    val userName: String = "",
    val greeting: String = "",
    val initials: String = "",
    val avatarUrl: String = "",

    val aecoins: Int = 0,
    val streak: Int = 0,

    val player: PlayerStats = PlayerStats(0, 0, 0, 0, 0),
    val leaderboard: ImmutableList<LeaderEntry> = persistentListOf(),

    val season: SeasonInfo = SeasonInfo.NONE,
    val seasonLeaderboard: ImmutableList<LeaderEntry> = persistentListOf(),

    val nextEvent: EventCard? = null,
    val nextModule: RouteProgressCard? = null,
    val activity: ImmutableList<ActivityItem> = persistentListOf(),

    val currentTab: HomeTab = HomeTab.Inicio,
    val assistantOpen: Boolean = false,
    val profileOpen: Boolean = false,
    val historyOpen: Boolean = false,
)
