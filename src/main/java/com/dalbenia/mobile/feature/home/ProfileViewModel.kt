/*
 * Keeps the profile screen's state in one StateFlow that the UI observes. Two paths write into it:
 * a collector on the current user fills the name, email, role, initials and avatar fields, and
 * reload fetches stats, levels, route progress and blocks one call after another. Each successful
 * result is merged into the state with update, and a failed result leaves the earlier values in
 * place. The collector is started before the first load.
 */
package com.dalbenia.mobile.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.model.GameStats
import com.dalbenia.mobile.domain.model.LevelDef
import com.dalbenia.mobile.domain.model.RouteState
import com.dalbenia.mobile.domain.model.User
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.GamificationRepository
import com.dalbenia.mobile.domain.repository.SummitRepository
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val authRepository: AuthRepository,
    private val gamification: GamificationRepository,
    private val summit: SummitRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ProfileUiState())
    val state: StateFlow<ProfileUiState> = _state.asStateFlow()

    init {
        // Every emission rewrites the identity fields, including a null user, which gives an empty
        // email and role and a null avatar.
        authRepository.currentUser
            .onEach { user ->
                _state.update {
                    it.copy(
                        name = user.nameOf(),
                        email = user?.email.orEmpty(),
                        role = user?.role.orEmpty(),
                        initials = user.initialsOf(),
                        avatarUrl = user?.avatarUrl,
                    )
                }
            }
            .launchIn(viewModelScope)

        load()
    }

    fun load() {
        viewModelScope.launch { reload() }
    }

    fun logout() {
        viewModelScope.launch { authRepository.logout() }
    }

    /**
     * A failed call does not clear fields; the screen keeps whatever the last successful load
     * produced.
     */
    suspend fun reload() {
        var stats: GameStats? = null
        var levelTitle = ""
        val statsResult = gamification.fetchMe()
        if (statsResult is AppResult.Success) stats = statsResult.data

        // Title of the level that follows the user's current one
        val levelsResult = gamification.fetchLevels()
        if (levelsResult is AppResult.Success && stats != null) {
            // Worked example: if stats.level is 3, this looks for the entry whose level is 4; with
            // no such entry the title becomes "".
            levelTitle = levelsResult.data.firstOrNull { it.level == stats.level + 1 }?.title ?: ""
        }

        val routeResult = summit.fetchRouteState()
        if (routeResult is AppResult.Success) {
            val r = routeResult.data
            _state.update {
                it.copy(
                    routeName = r.routeName ?: it.routeName,
                    started = r.started,
                    overallPercent = r.overallPercent,
                    completedModules = r.completedModules,
                    totalModules = r.totalModules,
                )
            }
        }

        val blocksResult = summit.fetchBlocks()
        if (blocksResult is AppResult.Success) {
            _state.update { it.copy(clusters = blocksResult.data.toImmutableList()) }
        }

        // This runs even when every call failed, so loading always ends. levelTitle is always
        // overwritten and becomes "" when stats or levels failed.
        _state.update {
            it.copy(loading = false, stats = stats ?: it.stats, levelTitle = levelTitle)
        }
    }

    /**
     * A blank display name falls through to fullName, and then to "Estudiante"; a null user also
     * yields "Estudiante".
     */
    private fun User?.nameOf(): String = this?.displayName?.takeIf { it.isNotBlank() }
        ?: this?.fullName?.takeIf { it.isNotBlank() }
        ?: "Estudiante"
}
