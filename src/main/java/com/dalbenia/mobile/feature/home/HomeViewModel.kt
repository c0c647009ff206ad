/*
 * Drives the Home screen by merging several sources into one HomeUiState held in a
 * MutableStateFlow: the signed-in user, a stream of game stats, a one-time greeting decision, an
 * event fetch, and a throttled batch of leaderboard, season and route fetches. Every writer goes
 * through update with copy, so each source replaces only the fields it owns and coroutines running
 * side by side in viewModelScope do not wipe out each other's results. onIntent handles UI
 * actions: flag changes go straight into the state, while navigation and placeholder notices are
 * sent once through a buffered Channel. The user id, active block id and last-load time are plain
 * mutable fields shared between the init collectors and the loaders.
 */
package com.dalbenia.mobile.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.domain.model.GameStats
import com.dalbenia.mobile.domain.model.LeaderboardEntry
import com.dalbenia.mobile.domain.model.RouteState
import com.dalbenia.mobile.domain.model.Season
import com.dalbenia.mobile.domain.model.SeasonStanding
import com.dalbenia.mobile.domain.model.User
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.EventsRepository
import com.dalbenia.mobile.domain.repository.GamePreferences
import com.dalbenia.mobile.domain.repository.GamificationRepository
import com.dalbenia.mobile.domain.repository.SummitRepository
import com.dalbenia.mobile.feature.home.components.HomeGreetings
import com.dalbenia.mobile.feature.home.state.ActivityItem
import com.dalbenia.mobile.feature.home.state.ActivityKind
import com.dalbenia.mobile.feature.home.state.EventCard
import com.dalbenia.mobile.feature.home.state.HomeIntent
import com.dalbenia.mobile.feature.home.state.HomeSideEffect
import com.dalbenia.mobile.feature.home.state.HomeTab
import com.dalbenia.mobile.feature.home.state.HomeUiState
import com.dalbenia.mobile.feature.home.state.LeaderEntry
import com.dalbenia.mobile.feature.home.state.PlayerStats
import com.dalbenia.mobile.feature.home.state.RouteProgressCard
import kotlin.time.Clock
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Home screen state holder: profile header, greeting banner, stats,
 * leaderboards, season, active event and route progress.
 */
class HomeViewModel(
    authRepository: AuthRepository,
    private val gamification: GamificationRepository,
    private val events: EventsRepository,
    private val summit: SummitRepository,
    private val gamePreferences: GamePreferences,
    private val logger: KmpLogger,
) : ViewModel() {

    /**
     * The state starts from seedState, so the screen has an event card and an activity list before
     * any fetch finishes.
     */
    private val _uiState = MutableStateFlow(seedState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Through receiveAsFlow, each effect reaches one collector exactly once. Sends made while
     * nothing collects wait in the buffer, unlike the state flow, which replays only its latest
     * value.
     */
    private val _sideEffects = Channel<HomeSideEffect>(Channel.BUFFERED)
    val sideEffects: Flow<HomeSideEffect> = _sideEffects.receiveAsFlow()

    /**
     * Set by applyRoute and read by ContinueLearning. It stays null until a route loads, and
     * becomes null again once the route has no current block.
     */
    private var activeBlockId: String? = null
    /**
     * Empty until currentUser emits a signed-in user, so a stats load that runs first passes an
     * empty id to both leaderboard fetches.
     */
    private var currentUserId: String = ""
    /**
     * Only non-empty ids are stored here, so the last account survives a sign-out and signing back
     * in as the same user is not treated as a switch.
     */
    private var lastLoginUserId: String = ""
    /**
     * Null means nothing has loaded yet, so the first non-forced load always runs.
     */
    private var lastStatsLoadAt: Instant? = null

    init {
        // Every emission rebuilds the header name, initials and avatar; a null user gives an empty
        // avatar URL and the fallback name from displayNameOf.
        authRepository.currentUser
            .onEach { user ->
                val userId = user?.id.orEmpty()
                // Only a switch to a different account resets the selected tab; a
                // sign-out (empty id) keeps the current state.
                if (userId.isNotEmpty() && lastLoginUserId.isNotEmpty() && userId != lastLoginUserId) {
                    // For example, user A then user B resets the tab to Inicio, but A, then
                    // sign-out, then A again does not, because lastLoginUserId still holds A.
                    _uiState.update { it.copy(currentTab = HomeTab.Inicio) }
                }
                if (userId.isNotEmpty()) lastLoginUserId = userId
                currentUserId = userId
                val displayName = displayNameOf(user)
                val initials = initialsOf(user)
                _uiState.update { it.copy(userName = displayName, initials = initials, avatarUrl = user?.avatarUrl.orEmpty()) }
            }
            .launchIn(viewModelScope)

        // Stats updates are reflected on Home as they arrive.
        gamification.stats
            .filterNotNull()
            .onEach { stats -> applyStats(stats) }
            .launchIn(viewModelScope)

        // Greeting banner: picked from whether Home was greeted before and the
        // current hour; the first greeting is then recorded.
        viewModelScope.launch {
            val returning = gamePreferences.isHomeGreeted()
            // The hour (0–23) comes from the device's default time zone, so the greeting follows
            // the local clock.
            val hour = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).hour
            _uiState.update { it.copy(greeting = HomeGreetings.pick(returning, hour)) }
            // Marking only after the pick means the first visit gets the first-time greeting and
            // later visits see returning as true.
            if (!returning) gamePreferences.markHomeGreeted()
        }

        // Initial stats load.
        viewModelScope.launch { loadStats() }

        // Active event banner data.
        viewModelScope.launch {
            // Only a Success replaces the card; on failure the seeded event card stays on screen.
            val result = events.fetchEvent()
            if (result is AppResult.Success) {
                val event = result.data
                _uiState.update {
                    it.copy(
                        nextEvent = EventCard(
                            title = event.title,
                            dateRange = event.dateRangeLabel,
                            location = event.venueName,
                            daysRemaining = event.daysRemaining,
                        ),
                    )
                }
            }
        }
    }

    fun onIntent(intent: HomeIntent) {
        when (intent) {
            is HomeIntent.SelectTab -> {
                _uiState.update { it.copy(currentTab = intent.tab) }
                // Only these two tabs trigger a load, and the TTL in loadStats turns it into a
                // no-op if the previous load started less than 30 s ago.
                if (intent.tab == HomeTab.Inicio || intent.tab == HomeTab.Juegos) {
                    viewModelScope.launch { loadStats() }
                }
            }
            // Forcing skips the TTL check but still resets the load timestamp.
            HomeIntent.RefreshStats -> viewModelScope.launch { loadStats(force = true) }
            HomeIntent.OpenAssistant -> _uiState.update { it.copy(assistantOpen = true) }
            HomeIntent.CloseAssistant -> _uiState.update { it.copy(assistantOpen = false) }
            HomeIntent.OpenProfile -> _uiState.update { it.copy(profileOpen = true) }
            HomeIntent.CloseProfile -> _uiState.update { it.copy(profileOpen = false) }
            HomeIntent.OpenHistory -> _uiState.update { it.copy(historyOpen = true) }
            HomeIntent.CloseHistory -> _uiState.update { it.copy(historyOpen = false) }
            // Passes the current block as the cluster id; before any route loads this is null, so
            // it behaves exactly like ViewRoute.
            HomeIntent.ContinueLearning -> emitOpenRoute(activeBlockId)
            HomeIntent.ViewRoute -> emitOpenRoute(clusterId = null)
            HomeIntent.OpenEvent -> _uiState.update { it.copy(currentTab = HomeTab.Eventos) }
            HomeIntent.OpenNotifications -> comingSoon("Notificaciones")
            is HomeIntent.OpenActivity -> comingSoon("Actividad ${intent.id}")
        }
    }

    /**
     * Loads stats, leaderboard, current season, season leaderboard and route.
     * Throttled by a 30 s TTL unless forced (manual refresh).
     */
    private suspend fun loadStats(force: Boolean = false) {
        // The timestamp is written before any fetch, so a call arriving while a load is still
        // running is skipped, and a load whose fetches all fail still counts. Example: a load at 0
        // s, a tab switch at 20 s is skipped, and one at 31 s runs.
        val now = Clock.System.now()
        if (!force) {
            val last = lastStatsLoadAt
            if (last != null && (now - last) < STATS_TTL) return
        }
        lastStatsLoadAt = now
        // Its result is not read here; fresh stats reach the UI through the stats collector
        // started in init.
        gamification.refreshStats()

        // The fetches run one after another and each one stands alone: a failure keeps that
        // field's previous value and the next fetch still runs.
        val board = gamification.fetchLeaderboard(currentUserId)
        if (board is AppResult.Success) {
            val entries = board.data.map { it.toUi() }.toImmutableList()
            _uiState.update { it.copy(leaderboard = entries) }
        }

        val season = gamification.fetchCurrentSeason()
        // A successful result whose data is null leaves the season untouched.
        if (season is AppResult.Success) season.data?.let(::applySeason)

        val seasonBoard = gamification.fetchSeasonLeaderboard(currentUserId)
        if (seasonBoard is AppResult.Success) {
            val entries = seasonBoard.data.map { it.toUi() }.toImmutableList()
            _uiState.update { it.copy(seasonLeaderboard = entries) }
        }

        // The route is fetched last, only after the other three fetches have returned.
        loadRouteWithRetry()
    }

    // Fetches the route state, up to 3 attempts with an 800 ms pause between them.
    private suspend fun loadRouteWithRetry() {
        // Since repeat is inline, the return below leaves loadRouteWithRetry itself. Attempts 0
        // and 1 are followed by an 800 ms pause, so three failures cost 1.6 s of waiting and leave
        // nextModule as it was.
        repeat(3) { attempt ->
            var loaded = false
            val route = summit.fetchRouteState()
            if (route is AppResult.Success) {
                applyRoute(route.data)
                loaded = true
            }
            if (loaded) return
            if (attempt < 2) delay(800)
        }
    }

    private fun applyRoute(route: RouteState) {
        // The null check comes first so that the later branches can treat block as non-null
        // through a smart cast.
        val block = route.current
        activeBlockId = block?.blockId
        val card =
            when {
                block == null ->
                    RouteProgressCard(
                        eyebrow = "RUTA COMPLETADA",
                        title = "¡Terminaste tu ruta!",
                        description = "Completaste todos los módulos de la ruta del evento.",
                        capsuleCount = 0,
                        done = route.completedModules,
                        total = route.totalModules,
                    )
                // A route that has not started prefers the route name as its title, then the next
                // module's title, then the block title.
                !route.started ->
                    RouteProgressCard(
                        eyebrow = "EMPIEZA TU RUTA",
                        title = route.routeName ?: block.nextModule?.title ?: block.blockTitle,
                        description = "Comienza tu ruta de aprendizaje en ${route.routeName ?: "IA aplicada al sector AEC"}.",
                        capsuleCount = route.totalModules,
                        done = route.completedModules,
                        total = route.totalModules,
                    )
                else ->
                    RouteProgressCard(
                        eyebrow = "SIGUIENTE MÓDULO",
                        title = block.nextModule?.title ?: block.blockTitle,
                        description = "Continúa donde lo dejaste y suma avance en tu ruta.",
                        capsuleCount = route.totalModules,
                        done = route.completedModules,
                        total = route.totalModules,
                    )
            }
        // Every branch takes done and total from the route's counts; only the completed card sets
        // capsuleCount to 0.
        _uiState.update { it.copy(nextModule = card) }
    }

    private fun emitOpenRoute(clusterId: String?) {
        // Launching keeps onIntent non-suspending, and send only suspends when the buffer is full.
        viewModelScope.launch { _sideEffects.send(HomeSideEffect.OpenRoute(clusterId)) }
    }

    /**
     * Only name, active and daysLeft are written here, so the league and seasonXp set by
     * applyStats are kept.
     */
    private fun applySeason(season: Season) {
        _uiState.update {
            it.copy(
                season = it.season.copy(
                    name = season.name,
                    active = season.active,
                    daysLeft = if (season.active) daysLeft(season.endsAt) else 0,
                ),
            )
        }
    }

    /**
     * Any failure to parse the string as an ISO-8601 instant gives 0, and an end time already past
     * is clamped to 0. inWholeDays truncates, so 2 days 23 hours shows as 2.
     */
    private fun daysLeft(endsAt: String): Int =
        runCatching {
            val end = Instant.parse(endsAt)
            (end - Clock.System.now()).inWholeDays.coerceAtLeast(0).toInt()
        }.getOrDefault(0)

    /**
     * Converting the Long XP with a plain toInt could wrap to a negative number, so it is first
     * capped at Int.MAX_VALUE. Initials use the raw name, so a blank name shows "Usuario" with
     * initials "AE".
     */
    private fun LeaderboardEntry.toUi() =
        LeaderEntry(
            rank = rank,
            name = name.ifBlank { "Usuario" },
            points = totalXp.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
            initials = initialsFromName(name),
            isYou = isYou,
        )

    private fun SeasonStanding.toUi() =
        LeaderEntry(
            rank = rank,
            name = name.ifBlank { "Usuario" },
            points = seasonXp.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
            initials = initialsFromName(name),
            isYou = isYou,
        )

    /**
     * Spaces and dots both split the name, and empty pieces are dropped. Examples: "ana.lopez"
     * gives "AL", "  maria " gives "MA", "J" gives "J", and a blank name gives "AE".
     */
    private fun initialsFromName(name: String): String =
        name.trim().split(' ', '.').filter { it.isNotBlank() }
            .let { parts ->
                when {
                    parts.size >= 2 -> "${parts[0].first()}${parts[1].first()}"
                    parts.isNotEmpty() -> parts[0].take(2)
                    else -> "AE"
                }
            }.uppercase()

    /**
     * Coins and streak are written both to the header fields and to PlayerStats. For example, 40
     * XP into a level with 60 left gives xp 40 of xpMax 100.
     */
    private fun applyStats(stats: GameStats) {
        _uiState.update {
            it.copy(
                aecoins = stats.coinBalance,
                streak = stats.currentStreak,
                player = PlayerStats(
                    level = stats.level,
                    xp = stats.xpIntoLevel,
                    // xpToNextLevel is what is left of the level, so the level spans both
                    xpMax = stats.xpIntoLevel + stats.xpToNextLevel,
                    aecoins = stats.coinBalance,
                    streak = stats.currentStreak,
                ),
                season = it.season.copy(
                    league = stats.league,
                    seasonXp = stats.seasonXp,
                ),
            )
        }
    }

    /**
     * OpenActivity with id a2 logs and sends the label "Actividad a2".
     */
    private fun comingSoon(label: String) {
        logger.debug("Home action not yet wired: $label", tag = TAG)
        viewModelScope.launch { _sideEffects.send(HomeSideEffect.ComingSoon(label)) }
    }

    /**
     * A blank display name falls through to the full name, then to "Estudiante".
     */
    private fun displayNameOf(user: User?): String =
        user?.displayName?.takeIf { it.isNotBlank() }
            ?: user?.fullName?.takeIf { it.isNotBlank() }
            ?: "Estudiante"

    private companion object {
        const val TAG = "HomeViewModel"

        // How long cached stats are trusted before Home re-fetches them in the background.
        val STATS_TTL = 30.seconds

        /**
         * Called once, from the _uiState initializer. Nothing in this class ever replaces the
         * activity list, and nextModule stays null until a route loads.
         */
        fun seedState() =
            HomeUiState(
                nextEvent = EventCard(title = "AI Summit 2026", dateRange = "18–19 Junio 2026", location = "Madrid", daysRemaining = 16),
                nextModule = null,
                activity = persistentListOf(
                    ActivityItem("a1", "22 MAY", "Desbloqueaste 3 skills nuevos en IA aplicada", isNew = false, kind = ActivityKind.Skill),
                    ActivityItem("a2", "20 MAY", "Te inscribiste al AI Summit 2026", isNew = true, kind = ActivityKind.Event),
                    ActivityItem("a3", "18 MAY", "Completaste la cápsula: Introducción a la IA", isNew = true, kind = ActivityKind.Capsule),
                ),
            )
    }
}
