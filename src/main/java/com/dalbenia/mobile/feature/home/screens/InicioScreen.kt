/*
 * Renders the Home "Inicio" tab as a pull-to-refresh list built from a HomeUiState and a
 * RefreshController. InicioScreen starts the controller's initial load and shows a skeleton while
 * the controller asks for one. Otherwise it passes the state to InicioContent. Taps and pulls are
 * reported as HomeIntent values through onIntent, and a pull also runs controller.refresh(). The
 * entrance cascade plays only the first time content replaces the skeleton for a given controller,
 * because the controller's entranceDone flag outlives each composition of the content.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.components.bornIn
import com.dalbenia.mobile.designsystem.components.entranceProgress
import com.dalbenia.mobile.feature.home.components.ActivityItemRow
import com.dalbenia.mobile.feature.home.components.HomeGreeting
import com.dalbenia.mobile.feature.home.components.HomeTopBar
import com.dalbenia.mobile.feature.home.components.NextEventCard
import com.dalbenia.mobile.feature.home.components.NextModuleCard
import com.dalbenia.mobile.feature.home.components.SectionHeader
import com.dalbenia.mobile.feature.home.components.HomeBottomBarHeight
import com.dalbenia.mobile.feature.home.components.loading.DalbeniaRefreshBox
import com.dalbenia.mobile.feature.home.components.loading.InicioSkeleton
import com.dalbenia.mobile.feature.home.components.loading.RefreshController
import com.dalbenia.mobile.feature.home.state.HomeIntent
import com.dalbenia.mobile.feature.home.state.HomeUiState

import kotlinx.coroutines.launch

/**
 * Pantalla «Inicio» del Home. Muestra saludo, evento destacado y progreso del módulo en curso.
 * Si el evento o el módulo no existen, sus tarjetas se omiten.
 */
@Composable
fun InicioScreen(
    state: HomeUiState,
    onIntent: (HomeIntent) -> Unit,
    controller: RefreshController,
    modifier: Modifier = Modifier,
) {
    // The scope is tied to this composition, so a refresh coroutine started by a pull is cancelled
    // if the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Carga inicial.
    LaunchedEffect(controller) { controller.initialLoad() }
    // A pull first sends RefreshStats and then launches controller.refresh(). The spinner follows
    // controller.isRefreshing, not anything in state.
    DalbeniaRefreshBox(
        isRefreshing = controller.isRefreshing,
        onRefresh = {
            onIntent(HomeIntent.RefreshStats)
            scope.launch { controller.refresh() }
        },
        modifier = modifier.fillMaxSize(),
    ) {
        if (controller.showSkeleton) {
            InicioSkeleton(state, Modifier.fillMaxSize())
        } else {
            // Content enters composition fresh each time the skeleton goes away, so this is read
            // again then. The read happens before the effect below sets the flag, so the first
            // entry animates and later entries with the same controller show items in place.
            val animate = remember { !controller.entranceDone }
            LaunchedEffect(Unit) { controller.entranceDone = true }
            InicioContent(state, onIntent, animate)
        }
    }
}

@Composable
private fun InicioContent(state: HomeUiState, onIntent: (HomeIntent) -> Unit, animate: Boolean) {
    val topInset = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // The bottom padding is HomeBottomBarHeight plus the navigation bar inset plus 28 dp, so the
    // last row can scroll clear of the bottom bar.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = 20.dp,
            top = topInset + 14.dp,
            end = 20.dp,
            bottom = HomeBottomBarHeight + bottomInset + 28.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Fixed keys keep item identity when the optional cards appear or disappear. The animated
        // items share CASCADE_KEY and take rising third arguments down the list: 0, 60, 130, 200
        // and 250.
        item(key = "topbar") {
            HomeTopBar(
                initials = state.initials,
                aecoins = state.aecoins,
                streak = state.streak,
                modifier = Modifier.bornIn(entranceProgress(animate, CASCADE_KEY, 0)),
                avatarUrl = state.avatarUrl,
                onAvatarClick = { onIntent(HomeIntent.OpenProfile) },
            )
        }
        item(key = "greeting") {
            HomeGreeting(
                userName = state.userName,
                greeting = state.greeting,
                modifier = Modifier.bornIn(entranceProgress(animate, CASCADE_KEY, 60)).padding(bottom = 12.dp),
            )
        }
        state.nextEvent?.let { event ->
            item(key = "event") {
                NextEventCard(
                    event = event,
                    onClick = { onIntent(HomeIntent.OpenEvent) },
                    modifier = Modifier.bornIn(entranceProgress(animate, CASCADE_KEY, 130)),
                )
            }
        }
        // This header is always added, even when nextModule is null and no card follows it.
        item(key = "route-header") {
            SectionHeader(title = "Tu ruta de aprendizaje", modifier = Modifier.bornIn(entranceProgress(animate, CASCADE_KEY, 200)))
        }
        state.nextModule?.let { module ->
            item(key = "module") {
                NextModuleCard(
                    module = module,
                    onContinue = { onIntent(HomeIntent.ContinueLearning) },
                    onViewRoute = { onIntent(HomeIntent.ViewRoute) },
                    modifier = Modifier.bornIn(entranceProgress(animate, CASCADE_KEY, 250)),
                )
            }
        }
        // The activity header and rows get no bornIn modifier, so they appear outside the cascade.
        if (state.activity.isNotEmpty()) item(key = "activity-header") { SectionHeader(title = "Tu actividad") }
        // LazyColumn keys must be unique, so duplicate ids in state.activity would throw.
        items(state.activity, key = { it.id }) { activity ->
            ActivityItemRow(activity, onClick = { onIntent(HomeIntent.OpenActivity(activity.id)) })
        }
    }
}

/** Clave compartida de la cascada de entrada de la pestaña Inicio. */
private const val CASCADE_KEY = "home-inicio"
