/*
 * Renders the games tab of the home screen. It shows a pull-to-refresh box with a skeleton until
 * the refresh controller stops asking for one, then a lazy list: player banner, an optional season
 * banner, a locked challenges card and a leaderboard that switches between global and season
 * standings. JuegosScreen drives the controller: an initial load on entry, refresh on pull, and a
 * one-time entrance flag. JuegosContent keeps the scroll state and the board choice. Every list
 * item except the empty-board card joins one entrance cascade under a shared key.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.bornIn
import com.dalbenia.mobile.designsystem.components.entranceProgress
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.feature.home.SegmentPill
import com.dalbenia.mobile.feature.home.components.SectionHeader
import com.dalbenia.mobile.feature.home.components.HomeBottomBarHeight
import com.dalbenia.mobile.feature.home.components.juegos.LeaderboardCard
import com.dalbenia.mobile.feature.home.components.juegos.PlayerBanner
import com.dalbenia.mobile.feature.home.components.juegos.SeasonBanner
import com.dalbenia.mobile.feature.home.components.loading.DalbeniaRefreshBox
import com.dalbenia.mobile.feature.home.components.loading.JuegosSkeleton
import com.dalbenia.mobile.feature.home.components.loading.RefreshController
import com.dalbenia.mobile.feature.home.state.LeaderEntry
import com.dalbenia.mobile.feature.home.state.PlayerStats
import com.dalbenia.mobile.feature.home.state.SeasonInfo

import compose.icons.TablerIcons
import compose.icons.tablericons.Lock

import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.launch

/**
 * Every bornIn call in the list passes this key to entranceProgress. The third argument grows down
 * the list, from 0 for the banner to 290 for the leaderboard.
 */
private const val CASCADE_KEY = "home-juegos"

@Composable
fun JuegosScreen(
    player: PlayerStats,
    leaderboard: ImmutableList<LeaderEntry>,
    season: SeasonInfo,
    seasonLeaderboard: ImmutableList<LeaderEntry>,
    controller: RefreshController,
    onRefreshStats: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    // Keyed on the controller, so the initial load runs once per controller instance and runs
    // again only if a different controller is passed in.
    LaunchedEffect(controller) { controller.initialLoad() }

    // On pull, the caller's onRefreshStats runs first, synchronously. The controller's suspend
    // refresh then runs in the composition scope, and the spinner follows controller.isRefreshing.
    DalbeniaRefreshBox(
        isRefreshing = controller.isRefreshing,
        onRefresh = {
            onRefreshStats()
            scope.launch { controller.refresh() }
        },
        modifier = modifier.fillMaxSize(),
    ) {
        // The skeleton replaces the whole list while the controller reports showSkeleton, so
        // JuegosContent and its scroll state are not composed then.
        if (controller.showSkeleton) {
            JuegosSkeleton(Modifier.fillMaxSize())
        } else {
            // Captured once per composition of this branch. It is true only if the entrance has
            // not yet played. Because of remember, flipping the flag on the next line does not
            // stop the cascade that is already running, and a later composition of this branch
            // shows the content without animating.
            val animate = remember { !controller.entranceDone }
            // Runs after the first successful composition and marks the entrance as played on the
            // controller, which outlives this composable.
            LaunchedEffect(Unit) { controller.entranceDone = true }
            JuegosContent(player, leaderboard, season, seasonLeaderboard, animate)
        }
    }
}

@Composable
private fun JuegosContent(
    player: PlayerStats,
    leaderboard: ImmutableList<LeaderEntry>,
    season: SeasonInfo,
    seasonLeaderboard: ImmutableList<LeaderEntry>,
    animate: Boolean,
) {
    // The status and navigation bar insets go into the content padding, so the first item clears
    // the status bar and the last item clears both the home bottom bar and the navigation bar.
    val statusTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val gamesState = rememberLazyListState()
    val density = LocalDensity.current
    // The board choice is local UI state that starts at Global and resets whenever this content
    // leaves composition, for example while the skeleton is shown.
    var board by remember { mutableStateOf(BoardScope.Global) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = gamesState,
        contentPadding = PaddingValues(
            start = 18.dp,
            top = statusTop + 16.dp,
            end = 18.dp,
            bottom = HomeBottomBarHeight + navBottom + 28.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item(key = "player") {
            // Collapse on scroll: the banner recedes (translate + fade).
            val bannerH = 200.dp
            PlayerBanner(
                player,
                modifier = Modifier
                    .bornIn(entranceProgress(animate, CASCADE_KEY, 0))
                    .graphicsLayer {
                        // Once the banner item has scrolled out (first visible index is not 0),
                        // the distance is pinned to the banner's full 200dp height. This keeps the
                        // fade from jumping back when the offset restarts for the next item.
                        val scrolled = if (gamesState.firstVisibleItemIndex != 0) {
                            with(density) { bannerH.toPx() }
                        } else {
                            gamesState.firstVisibleItemScrollOffset.toFloat()
                        }
                        // The banner moves down at 30% of the scroll speed, so it appears to lag
                        // behind the list.
                        translationY = scrolled * 0.3f
                        // The banner fades by 75% over 180dp of scroll and is clamped to 0.25. At
                        // density 1, a 90px offset gives 1 - 0.5*0.75 = 0.625, and the pinned
                        // 200px gives about 0.17, which is raised to 0.25.
                        alpha = (1f - (scrolled / with(density) { 180.dp.toPx() }) * 0.75f)
                            .coerceIn(0.25f, 1f)
                    },
            )
        }
        // The season item is emitted only when the season is active. Otherwise the list starts its
        // cascade from the player banner straight to the challenges header.
        if (season.active) {
            item(key = "season") {
                SeasonBanner(
                    season,
                    modifier = Modifier.bornIn(entranceProgress(animate, CASCADE_KEY, 90)),
                )
            }
        }
        item(key = "retos-header") {
            SectionHeader("Retos", modifier = Modifier.bornIn(entranceProgress(animate, CASCADE_KEY, 160)))
        }
        item(key = "retos-soon") {
            RetosComingSoon(modifier = Modifier.bornIn(entranceProgress(animate, CASCADE_KEY, 200)))
        }
        // The source list is chosen while the list content is built, so flipping the toggle
        // rebuilds the items with the other list or with the empty card.
        val list = if (board == BoardScope.Temporada) seasonLeaderboard else leaderboard
        item(key = "board-toggle") {
            BoardToggle(
                selected = board,
                onSelect = { board = it },
                modifier = Modifier.bornIn(entranceProgress(animate, CASCADE_KEY, 250)),
            )
        }
        // The filled and empty cases use distinct keys, so the lazy list treats them as different
        // items. EmptyBoard has no bornIn modifier and appears without an entrance animation.
        if (list.isNotEmpty()) {
            item(key = "leaderboard") {
                LeaderboardCard(list, modifier = Modifier.bornIn(entranceProgress(animate, CASCADE_KEY, 290)))
            }
        } else {
            item(key = "leaderboard-empty") { EmptyBoard(board) }
        }
    }
}

/**
 * A stateless two-segment switch: each pill takes half the width, and taps are only reported
 * through onSelect. The caller owns the selection.
 */
@Composable
private fun BoardToggle(
    selected: BoardScope,
    onSelect: (BoardScope) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .summitCard(shape = RoundedCornerShape(14.dp))
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        SegmentPill("Global", selected == BoardScope.Global, Modifier.weight(1f)) {
            onSelect(BoardScope.Global)
        }
        SegmentPill("Temporada", selected == BoardScope.Temporada, Modifier.weight(1f)) {
            onSelect(BoardScope.Temporada)
        }
    }
}

/**
 * The empty card's wording depends on the scope: one message for the season board and another
 * inviting the user to be first on the global board.
 */
@Composable
private fun EmptyBoard(scope: BoardScope) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .summitCard(shape = RoundedCornerShape(16.dp))
            .padding(vertical = 28.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = if (scope == BoardScope.Temporada) "La temporada aún no tiene clasificación." else "Sé el primero en la clasificación.",
            color = DalbeniaSummit.textSecondary,
            fontSize = 14.sp,
        )
    }
}

/** Placeholder card for the upcoming retos and quizzes. */
@Composable
private fun RetosComingSoon(modifier: Modifier = Modifier) {
    // A fixed lock tile sits on the left, and the text column takes the rest of the row through
    // weight(1f), so long text wraps instead of pushing the icon out.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .summitCard(shape = RoundedCornerShape(18.dp))
            .padding(18.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(DalbeniaSummit.primarySoft),
            contentAlignment = Alignment.Center,
        ) {
            Icon(TablerIcons.Lock, null, Modifier.size(20.dp), tint = DalbeniaSummit.primary)
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text("Retos y quizzes", color = DalbeniaSummit.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text("Gana XP y AECoins resolviendo retos. Muy pronto.", color = DalbeniaSummit.textSecondary, fontSize = 13.sp)
        }
    }
}
