package com.dalbenia.mobile.feature.home

import com.dalbenia.mobile.domain.model.GameStats
import com.dalbenia.mobile.domain.model.SummitBlock
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

/** The profile: who I am, my game stats and my route progress by cluster (summit block). */
data class ProfileUiState(
    val loading: Boolean = true,
    val name: String = "",
    val email: String = "",
    val role: String = "",
    val initials: String = "",
    val avatarUrl: String? = null,
    val stats: GameStats = GameStats.EMPTY,
    /** Title of the level after the current one (see [ProfileViewModel.reload]). */
    val levelTitle: String = "",
    val routeName: String = "",
    val started: Boolean = false,
    val overallPercent: Int = 0,
    val completedModules: Int = 0,
    val totalModules: Int = 0,
    val clusters: ImmutableList<SummitBlock> = persistentListOf(),
) {
    val completedClusters: Int get() = clusters.count { it.isDone }
}
