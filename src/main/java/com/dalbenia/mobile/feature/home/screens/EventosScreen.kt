/*
 * Renders the event home screen: it collects the view model's UI state, keeps local selection and
 * loading flags, and lays out a collapsing header above a body whose content is chosen first by
 * access state and then by the selected tab key. One exitUntilCollapsed scroll behavior ties the
 * body's nested scrolling to the header height. Its collapsed fraction sets the body's lift and
 * corner radius and decides whether pull-to-refresh is enabled. The pull gesture becomes a damped
 * header offset and an aurora intensity, both held steady while the refresh coroutine runs. Short
 * LaunchedEffect delays show skeletons when the day or tab changes, and the QR sheet and check-in
 * scanner are drawn as overlays above everything else.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.material3.pulltorefresh.pullToRefresh
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.DalbeniaButtonStyle
import com.dalbenia.mobile.designsystem.components.DalbeniaBrandBackdrop
import com.dalbenia.mobile.designsystem.components.DalbeniaPrimaryButton
import com.dalbenia.mobile.designsystem.components.AuroraBackground
import com.dalbenia.mobile.designsystem.components.AuroraColors
import com.dalbenia.mobile.designsystem.components.sheet.LocalSheetPortal
import com.dalbenia.mobile.feature.home.EventosViewModel
import com.dalbenia.mobile.feature.home.checkin.CheckinScreen
import com.dalbenia.mobile.feature.home.components.HomeBottomBarHeight
import com.dalbenia.mobile.feature.home.components.SectionHeader
import com.dalbenia.mobile.feature.home.components.eventos.AccessQrSheet
import com.dalbenia.mobile.feature.home.components.eventos.AgendaTimeline
import com.dalbenia.mobile.feature.home.components.eventos.DaySelector
import com.dalbenia.mobile.feature.home.components.eventos.EventEmpty
import com.dalbenia.mobile.feature.home.components.eventos.EventHeader
import com.dalbenia.mobile.feature.home.components.eventos.EventTabSlider
import com.dalbenia.mobile.feature.home.components.eventos.HeaderCollapsedContentDp
import com.dalbenia.mobile.feature.home.components.eventos.HeaderExpandedNoCountdownDp
import com.dalbenia.mobile.feature.home.components.eventos.people.PeopleFilterBar
import com.dalbenia.mobile.feature.home.components.eventos.people.PeopleFilterSheet
import com.dalbenia.mobile.feature.home.components.eventos.people.PeopleFilters
import com.dalbenia.mobile.feature.home.components.eventos.people.PeopleGridSkeleton
import com.dalbenia.mobile.feature.home.components.eventos.sponsors.SponsorsSkeleton
import com.dalbenia.mobile.feature.home.components.eventos.people.applyPeopleFilters
import com.dalbenia.mobile.feature.home.components.loading.EventosSkeleton
import com.dalbenia.mobile.feature.home.components.loading.ProvideShimmer
import com.dalbenia.mobile.feature.home.components.loading.ShimmerBox
import com.dalbenia.mobile.feature.home.networking.NetworkingTab

import compose.icons.TablerIcons
import compose.icons.tablericons.AlertTriangle
import compose.icons.tablericons.Lock

import kotlin.math.roundToInt

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.compose.viewmodel.koinViewModel

// Colores de la aurora del pull-to-refresh.
private val EventAurora = AuroraColors(
    DalbeniaSummit.primaryStrong,
    Color(0xFFB05CF0),
    DalbeniaSummit.primaryStrong,
    0.8f,
    0.85f,
)

/**
 * Reads state from viewModel.state and writes back through view-model calls (onEnter, refresh,
 * openQr, closeQr, openCheckin, closeCheckin, retryAccess, consumeJustCheckedIn). Tab, day,
 * search, filter and loading flags live in remembered local state, so they start over if this
 * composable leaves the composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventosScreen(
    modifier: Modifier = Modifier,
    viewModel: EventosViewModel = koinViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates arriving while the screen is in the background are picked up as the latest value on
    // return.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    val event = uiState.event
    // Scope tied to this composition; the refresh coroutine launched from it is cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // Used for every dp/px conversion below: header heights, the pull damping and the body's
    // corner radius.
    val density = LocalDensity.current
    // Shared sheet host; the people filter sheet and the venue location sheet are shown through
    // it, and the tab-change effect dismisses whatever it holds.
    val sheetPortal = LocalSheetPortal.current

    // Keyed on Unit, so onEnter runs once when the screen enters composition, not on every
    // recomposition or state emission.
    LaunchedEffect(Unit) { viewModel.onEnter() }

    // Selección: tab activo (key), día de la agenda, refresh y carga por día.
    val selectedTab = remember { mutableStateOf("") }
    // Index into event.days. The tab slider's onSelect resets it to 0, so every tab selection
    // starts the agenda on its first day.
    val selectedDay = remember { mutableIntStateOf(0) }
    // True only while the onRefresh coroutine runs. It feeds both pull-to-refresh containers, the
    // 56dp hold offset of the header and the fixed aurora level.
    val isRefreshing = remember { mutableStateOf(false) }
    // Raised for 320 ms by the day/tab effect below; while true the agenda shows AgendaSkeleton
    // instead of the day's sessions.
    val dayLoading = remember { mutableStateOf(false) }

    // Estado en-tab Personas: búsqueda + filtros + loading al cambiar de tab;
    // loading de Patrocinadores.
    val peopleQuery = remember { mutableStateOf("") }
    // A default PeopleFilters is the unfiltered state; the tab-change effect writes this value
    // back, and the filter sheet replaces it through onStateChange.
    val peopleFilters = remember { mutableStateOf(PeopleFilters()) }
    // Both flags are only raised and lowered by the tab-change effect, as a fixed delay, not by
    // any data load.
    val peopleLoading = remember { mutableStateOf(false) }
    val sponsorsLoading = remember { mutableStateOf(false) }

    // The same state object goes to the main tab container and to every AccessGateBox. The when
    // branches are exclusive, so only one of them is composed at a time, and its distanceFraction
    // drives the header offset.
    val pullState = rememberPullToRefreshState()
    // With exitUntilCollapsed, an upward scroll collapses the header fully before the body list
    // scrolls, and a downward scroll expands it only once the list is back at its top.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())
    val topBarState = scrollBehavior.state
    // Remembered once and rewound before each draw, so the rounded clip does not allocate a new
    // Path every frame.
    val shapePath = remember { Path() }

    // Remembered against scope and viewModel, so child composables receive the same lambda across
    // recompositions. Inside one coroutine the flag goes true, refresh is called, and the flag
    // goes false after that call returns.
    val onRefresh: () -> Unit = remember(scope, viewModel) {
        {
            scope.launch {
                isRefreshing.value = true
                viewModel.refresh()
                isRefreshing.value = false
            }
        }
    }

    // Al llegar los tabs del backend, selecciona el primero si no hay válido.
    LaunchedEffect(event.tabs) {
        // Runs whenever the tabs list changes. It keeps the current key if a tab with that key
        // still exists.
        val current = selectedTab.value
        // Example: with "sponsors" selected, a new tabs list without "sponsors" drops the
        // selection to the first tab's key. A blank key (first run) is replaced the same way.
        if (current.isBlank() || event.tabs.none { it.key == current }) {
            // With no tabs at all, firstOrNull gives null and orEmpty stores "", which matches no
            // tab branch below.
            selectedTab.value = event.tabs.firstOrNull()?.key.orEmpty()
        }
    }
    // Simula carga al cambiar de día dentro de agenda.
    LaunchedEffect(selectedDay.intValue, selectedTab.value) {
        // Keyed on day and tab, so entering the agenda tab also shows the 320 ms skeleton. A new
        // key cancels the running delay and the effect starts again.
        if (selectedTab.value == "agenda") {
            dayLoading.value = true
            delay(320)
            dayLoading.value = false
        }
    }
    // Al cambiar de tab: limpia búsqueda y filtros, cierra cualquier sheet
    // abierto y muestra un loading breve en Personas y Patrocinadores.
    LaunchedEffect(selectedTab.value) {
        // Also runs on first composition with the empty key, and again once the tabs effect
        // assigns the first tab. Search and filters never carry over from one tab to another.
        peopleQuery.value = ""
        peopleFilters.value = PeopleFilters()
        // Closes a filter sheet opened for the previous people group so it does not stay on screen
        // for a different tab.
        sheetPortal.dismiss()
        // People tabs use keys of the form "people:<group key>", the same form activeGroup is
        // matched against. A key cannot both start with "people:" and equal "sponsors", so at most
        // one of the two delays runs.
        if (selectedTab.value.startsWith("people:")) {
            peopleLoading.value = true
            delay(320)
            peopleLoading.value = false
        }
        if (selectedTab.value == "sponsors") {
            sponsorsLoading.value = true
            delay(350)
            sponsorsLoading.value = false
        }
    }

    // Insets read in dp. The status bar height is added to both header heights, and the navigation
    // bar height is added to the list's bottom padding.
    val statusTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Alto del header expandido y colapsado, incluida la barra de estado.
    val expandedContentDp = HeaderExpandedNoCountdownDp + statusTop
    // Expanded and collapsed header heights both include the status bar, so their difference is
    // only the collapsible content.
    val collapsedContentDp = HeaderCollapsedContentDp + statusTop
    val expandedPx = with(density) { expandedContentDp.toPx() }
    // The pixel value of expandedContentDp is also passed to EventHeader as maxHeaderPx.
    val collapsedPx = with(density) { collapsedContentDp.toPx() }
    SideEffect {
        // heightOffsetLimit is the negative distance the header may shrink. Example: expanded 300
        // px and collapsed 120 px give -180 px, so collapsedFraction (heightOffset / limit) runs
        // from 0 to 1 over 180 px of scroll. SideEffect reapplies it after each composition, so
        // inset or density changes take effect.
        topBarState.heightOffsetLimit = collapsedPx - expandedPx
    }

    // Pull-to-refresh solo en la expansión; en scroll colapsado, gesto inerte.
    val pullEnabled by remember { derivedStateOf { topBarState.collapsedFraction == 0f } }

    // Offset del header. El arrastre se amortigua hasta un máximo de 160dp;
    // durante el refresh queda sostenido en 56dp y al terminar vuelve a 0dp.
    val maxPullPx = with(density) { 160.dp.toPx() }
    // Damped drag offset = (1 − 1/(0.85·d + 1)) · 160dp, with d the distanceFraction floored at 0.
    // d = 0 gives 0dp, d = 1 about 73.5dp, d = 2 about 101dp. It approaches 160dp but never
    // reaches it.
    val rawOffsetDp = with(density) {
        val dragFraction = pullState.distanceFraction.coerceAtLeast(0f)
        ((1f - 1f / (dragFraction * 0.85f + 1f)) * maxPullPx).toDp()
    }
    // While refreshing the header is held at 56dp, and a 280 ms tween returns it to 0 when the
    // flag clears. The final offset is the larger of the live drag and this hold, so a released
    // 73dp pull settles at 56dp instead of snapping up during a refresh.
    val holdTarget = if (isRefreshing.value) 56.dp else 0.dp
    val holdOffset by animateDpAsState(
        targetValue = holdTarget,
        animationSpec = tween(durationMillis = 280),
        label = "refresh-hold",
    )
    // El offset es el MAYOR entre el arrastre en vivo y el sostenido.
    val pullOffsetDp = maxOf(rawOffsetDp, holdOffset)

    // La aurora se enciende en proporción al tirón hacia abajo (~220ms) y
    // durante el refresh se queda fija.
    val pullFraction = (pullOffsetDp.value / 160f).coerceIn(0f, 1f)
    // Aurora level: a fixed 0.34 while refreshing, otherwise half the pull fraction capped at
    // 0.34. The cap is reached at a 108.8dp offset (fraction 0.68). Example: a 73.5dp offset gives
    // fraction 0.46 and a level of 0.23.
    val auroraTarget = when {
        isRefreshing.value -> 0.34f
        else -> (pullFraction * 0.5f).coerceAtMost(0.34f)
    }
    // The 220 ms tween smooths the jump to 0.34 when a refresh starts and the fade back toward 0
    // afterwards.
    val auroraIntensity by animateFloatAsState(
        targetValue = auroraTarget,
        animationSpec = tween(durationMillis = 220),
        label = "aurora",
    )

    // Datos del tab seleccionado para Personas (sin filtrar → el filter sheet
    // necesita el universo completo para derivar opciones).
    val activeGroup = event.personGroups.firstOrNull { "people:${it.key}" == selectedTab.value }
    // activeGroup is non-null only for a "people:<key>" tab of an existing group. Filtering reruns
    // only when the group, query or filters change, and a non-people tab yields an empty list.
    val filtered = remember(activeGroup, peopleQuery.value, peopleFilters.value) {
        activeGroup?.people?.let { applyPeopleFilters(it, peopleQuery.value, peopleFilters.value) }
            ?: emptyList()
    }
    // Splits people into two-column rows. Example: 5 people give [[p1,p2],[p3,p4],[p5]], so the
    // last row may hold a single person.
    val personRows = remember(filtered) { filtered.chunked(2) }

    // Children draw in order: backdrop, skeleton or body, aurora, then the QR and check-in
    // overlays, so later ones cover earlier ones.
    Box(modifier = modifier.fillMaxSize().background(DalbeniaSummit.bg)) {
        DalbeniaBrandBackdrop(modifier = Modifier.fillMaxSize())
        // The full-page skeleton appears only while loading with no title yet. A reload of an
        // event that is already on screen keeps the content visible.
        if (uiState.loading && event.title.isBlank()) {
            // Primera carga: skeleton de la página.
            EventosSkeleton(modifier = Modifier.fillMaxSize())
        } else {
        // The nested scroll connection sits on the whole column, so scrolls from any list in the
        // body reach the scroll behavior first and collapse or expand the header.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .nestedScroll(scrollBehavior.nestedScrollConnection),
        ) {
                // collapseFraction and pullOffset are passed as lambdas, so the state is read
                // wherever EventHeader calls them rather than in this composable.
                EventHeader(
                    title = event.title,
                    dateRange = event.dateRangeLabel,
                    venue = event.venueName,
                    coverImageUrl = event.coverImageUrl,
                    logoImageUrl = event.logoImageUrl,
                    topInset = statusTop,
                    // Expandido = 0 → colapsado = 1.
                    collapseFraction = { topBarState.collapsedFraction },
                    maxHeaderPx = expandedPx,
                    appBarState = topBarState,
                    pullOffset = { pullOffsetDp },
                    onQrClick = if (uiState.hasAccess && !uiState.isModerator) {
                        { viewModel.openQr() }
                    } else {
                        // The QR action is passed only to users with access who are not
                        // moderators. Moderators get the check-in action instead, and everyone
                        // else gets null.
                        null
                    },
                    // Escáner de check-in solo para el moderador.
                    onCheckinClick = if (uiState.isModerator) {
                        { viewModel.openCheckin() }
                    } else {
                        null
                    },
                )

                // Cuerpo: con el header expandido sube sobre él con las esquinas
                // superiores redondeadas; al colapsar, offset y radio llegan a 0.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .offset {
                            // The body is lifted by BodyCornerDp scaled by (1 − c): 22dp when
                            // expanded (c = 0), 11dp at c = 0.5, 0 when collapsed. The lambda form
                            // of offset reads the fraction during placement, not during
                            // composition.
                            val c = topBarState.collapsedFraction
                            IntOffset(0, -(BodyCornerDp.toPx() * (1f - c)).roundToInt())
                        }
                        .drawWithContent {
                            // The corner radius uses the same (1 − c) scale, read inside the draw
                            // phase, so scrolling only redraws the body.
                            val c = topBarState.collapsedFraction
                            val cornerDp = BodyCornerDp.toPx() * (1f - c)
                            // At full collapse the radius is 0, so content is drawn directly,
                            // without building the path or clipping.
                            if (cornerDp <= 0f) {
                                drawContent()
                            } else {
                                // Solo las esquinas superiores se redondean.
                                shapePath.rewind()
                                // The rectangle covers the whole body. Only the top corners get
                                // the radius, and the bottom corners stay square.
                                shapePath.addRoundRect(
                                    RoundRect(
                                        rect = Rect(0f, 0f, size.width, size.height),
                                        topLeft = CornerRadius(cornerDp),
                                        topRight = CornerRadius(cornerDp),
                                        bottomRight = CornerRadius.Zero,
                                        bottomLeft = CornerRadius.Zero,
                                    ),
                                )
                                // clipPath's block runs on a plain DrawScope, which has no
                                // drawContent, so the outer ContentDrawScope is named explicitly.
                                clipPath(shapePath) { this@drawWithContent.drawContent() }
                            }
                        }
                        .background(DalbeniaSummit.bg),
                ) {
                    // The slider is hidden without access or without tabs. Selecting a tab sets
                    // the key and resets the day, which triggers both effects above.
                    if (event.tabs.isNotEmpty() && uiState.hasAccess) {
                        EventTabSlider(
                            tabs = event.tabs,
                            selectedKey = selectedTab.value,
                            onSelect = { selectedTab.value = it; selectedDay.intValue = 0 },
                        )
                    }

                    when {
                        // Sin acceso válido para esta inscripción → no se muestra ningún
                        // contenido del evento. Este gate queda por arriba de cualquier
                        // override por tab (p. ej. "networking").
                        uiState.accessDenied -> AccessGateBox(
                            isRefreshing = isRefreshing.value,
                            pullState = pullState,
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                            pullEnabled = pullEnabled,
                            onRefresh = onRefresh,
                        ) {
                            // Branch order sets priority: a denied result beats the loading and
                            // failed flags, and all three access states beat any tab content,
                            // including networking.
                            EventNoAccessState()
                        }

                        // Validando el acceso: todavía no hay contenido que mostrar.
                        uiState.accessLoading -> AccessGateBox(
                            isRefreshing = isRefreshing.value,
                            pullState = pullState,
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                            pullEnabled = pullEnabled,
                            onRefresh = onRefresh,
                        ) {
                            // Shimmer placeholder shaped like the icon, title and message of the
                            // other gate states.
                            AccessCheckingBody()
                        }

                        // Error al validar el acceso: no se muestra contenido; el
                        // usuario puede reintentar o refrescar.
                        uiState.accessFailed -> AccessGateBox(
                            isRefreshing = isRefreshing.value,
                            pullState = pullState,
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                            pullEnabled = pullEnabled,
                            onRefresh = onRefresh,
                        ) {
                            // Two ways to retry: the button calls retryAccess, while the
                            // surrounding AccessGateBox still allows a pull-to-refresh through
                            // onRefresh.
                            AccessErrorState(
                                message = uiState.accessError,
                                onRetry = { viewModel.retryAccess() },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }

                        // Reached only with access not denied, loading or failed and with no tabs.
                        // This branch adds no pull-to-refresh container of its own.
                        event.tabs.isEmpty() -> {
                            Hint("Este evento aún no tiene contenido publicado.")
                        }

                        selectedTab.value == "networking" -> {
                            // Networking takes the remaining height itself and sits outside this
                            // screen's shared pull-to-refresh container and LazyColumn.
                            NetworkingTab(modifier = Modifier.weight(1f).fillMaxWidth())
                        }

                        else -> {
                            // Todo lo demás comparte el contenedor scrolleable con
                            // pull-to-refresh.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxWidth()
                                    .pullToRefresh(
                                        isRefreshing = isRefreshing.value,
                                        state = pullState,
                                        enabled = pullEnabled,
                                        onRefresh = onRefresh,
                                    ),
                            ) {
                                // The bottom padding adds the home bottom bar height, the
                                // navigation bar inset and 24dp, so the last item can scroll clear
                                // of both bars.
                                LazyColumn(
                                    modifier = Modifier.fillMaxSize(),
                                    contentPadding = PaddingValues(
                                        start = 18.dp,
                                        top = 12.dp,
                                        end = 18.dp,
                                        bottom = HomeBottomBarHeight + navBottom + 24.dp,
                                    ),
                                    verticalArrangement = Arrangement.spacedBy(14.dp),
                                ) {
                                    // Dispatch by tab: agenda first, then any people group, then
                                    // map and sponsors. Any other key falls to the "coming soon"
                                    // item.
                                    when {
                                        selectedTab.value == "agenda" -> {
                                                // The day selector is omitted when there are no
                                                // days; the session lookup below still copes with
                                                // that case.
                                                if (event.days.isNotEmpty()) {
                                                    // Each state uses its own item key ("sk", "empty",
                                                    // "timeline"), so LazyColumn treats skeleton, empty
                                                    // state and timeline as separate items.
                                                    item(key = "days") {
                                                        DaySelector(
                                                            days = event.days,
                                                            selected = selectedDay.intValue,
                                                            onSelect = { selectedDay.intValue = it },
                                                        )
                                                    }
                                                }
                                                // getOrNull plus orEmpty turn an out-of-range index
                                                // or an empty days list into an empty session list,
                                                // which shows the empty state.
                                                val sessions = event.days.getOrNull(selectedDay.intValue)?.sessions.orEmpty()
                                                when {
                                                    // Cambiar de día → skeleton de la línea.
                                                    dayLoading.value -> item(key = "sk") { AgendaSkeleton() }
                                                    sessions.isEmpty() -> item(key = "empty") {
                                                        EventEmpty(
                                                            title = "Sin sesiones este día",
                                                            description = "Revisa el programa de días: cada uno concentra otras charlas.",
                                                            showIcon = false,
                                                        )
                                                    }
                                                    else -> item(key = "timeline") { AgendaTimeline(sessions) }
                                                }
                                        }

                                        // Matches only when the selected key is "people:" followed
                                        // by an existing group's key. The people filters, query
                                        // and loading flag all apply to this branch.
                                        activeGroup != null -> {
                                            item(key = "ppl-head") {
                                                // A non-blank subtitle is used as the section title;
                                                // a blank one falls back to the group label.
                                                val s = activeGroup.subtitle
                                                SectionHeader(
                                                    title = if (s.isBlank()) activeGroup.label else s,
                                                )
                                            }
                                            item(key = "ppl-filter") {
                                                // The filter sheet receives the group's full,
                                                // unfiltered people, so its options cover the whole
                                                // group. Changes are written to peopleFilters, which
                                                // re-runs the filtered computation above. The two
                                                // sheet lambda parameters are forwarded as hazeState
                                                // and onDone.
                                                PeopleFilterBar(
                                                    query = peopleQuery.value,
                                                    onQueryChange = { peopleQuery.value = it },
                                                    onOpenFilters = {
                                                        sheetPortal.show { h, d ->
                                                            PeopleFilterSheet(
                                                                people = activeGroup.people,
                                                                state = peopleFilters.value,
                                                                onStateChange = { peopleFilters.value = it },
                                                                hazeState = h,
                                                                onDone = d,
                                                            )
                                                        }
                                                    },
                                                    activeCount = peopleFilters.value.activeCount,
                                                    searchPlaceholder = "Buscar ${activeGroup.label.lowercase()}…",
                                                )
                                            }
                                            when {
                                                // Cambiar de tab → skeleton de la grilla.
                                                peopleLoading.value -> item(key = "ppl-sk") { PeopleGridSkeleton() }
                                                // Shown when search or filters leave no match, or
                                                // when the group has no people. Row keys are each
                                                // row's first person id, and LazyColumn keys must be
                                                // unique.
                                                filtered.isEmpty() -> item(key = "ppl-empty") { PeopleEmpty() }
                                                else -> itemsIndexed(
                                                    items = personRows,
                                                    key = { _, row -> row.first().id },
                                                ) { _, rowItems -> PeopleRowContent(rowItems) }
                                            }
                                        }

                                        // The map tab renders one item holding either an empty
                                        // notice or the map itself.
                                        selectedTab.value == "map" -> {
                                            item(key = "map") {
                                                if (event.venues.isEmpty()) {
                                                    EventEmpty(
                                                        title = "Mapa no disponible",
                                                        description = "El recinto aún no tiene plano configurado.",
                                                    )
                                                } else {
                                                    // Only the first venue is shown; the location sheet
                                                    // opened from the map receives that same venue.
                                                    val venue = event.venues.first()
                                                    MapScreen(
                                                        venue = venue,
                                                        onOpenLocation = {
                                                            sheetPortal.show { h, d ->
                                                                VenueLocationSheet(
                                                                    place = venue,
                                                                    hazeState = h,
                                                                    onDone = d,
                                                                )
                                                            }
                                                        },
                                                    )
                                                }
                                            }
                                        }

                                        selectedTab.value == "sponsors" -> {
                                            when {
                                                sponsorsLoading.value -> item(key = "sp-sk") { SponsorsSkeleton() }
                                                // Shows the empty state when no tier has any
                                                // sponsor, including when sponsorTiers is empty,
                                                // because none on an empty list is true.
                                                event.sponsorTiers.none { it.sponsors.isNotEmpty() } ->
                                                    item(key = "sp-empty") { SponsorsEmpty() }
                                                else -> item(key = "sponsors") {
                                                    // All tiers are passed through, including tiers with
                                                    // no sponsors.
                                                    SponsorsSection(
                                                        sponsorGroups = event.sponsorTiers,
                                                        modifier = Modifier.fillMaxWidth(),
                                                    )
                                                }
                                            }
                                        }

                                        // Cualquier otro tab → aviso de próximamente.
                                        else -> {
                                            // Any tab key not handled above, including one with no
                                            // matching people group, lands here.
                                            item(key = "soon") {
                                                EventEmpty(
                                                    title = "Disponible próximamente",
                                                    description = "Esta sección se activará a medida que avance el evento.",
                                                )
                                            }
                                        }
                                    }
                            }
                        }
                    }
                }
            }
        }
        }

        // Aurora del pull-to-refresh sobre la parte superior; su intensidad
        // sigue al arrastre.
        if (auroraIntensity > 0.01f) {
            // Composed only above 0.01 intensity, so it is dropped once the fade nears zero. It is
            // drawn after the body over the top 35% of the screen and scaled from the top centre.
            // colorFlow is 0.4 only while refreshing.
            AuroraBackground(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .fillMaxHeight(0.35f)
                    .graphicsLayer { transformOrigin = TransformOrigin(0.5f, 0f) },
                intensity = auroraIntensity,
                colorFlow = if (isRefreshing.value) 0.4f else 0f,
                colors = EventAurora,
            )
        }

        // Acceso QR (overlay).
        if (uiState.qrOpen) {
            // The sheet's loading flag follows accessLoading. consumeJustCheckedIn is called back
            // once the confetti for a fresh check-in has been shown.
            AccessQrSheet(
                eventTitle = event.title,
                userName = uiState.userName,
                access = uiState.access,
                loading = uiState.accessLoading,
                justCheckedIn = uiState.justCheckedIn,
                onConfettiConsumed = { viewModel.consumeJustCheckedIn() },
                onDismiss = { viewModel.closeQr() },
            )
        }

        // Scanner de check-in (overlay a pantalla completa).
        if (uiState.checkinOpen) {
            // Drawn last in the Box, so the full-screen scanner covers the header, the body, the
            // aurora and the QR sheet.
            CheckinScreen(
                onClose = { viewModel.closeCheckin() },
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * Radio de las esquinas superiores del cuerpo con el header expandido.
 */
private val BodyCornerDp = 22.dp

/**
 * Contenedor compartido de los estados de gate SIN contenido (sin acceso,
 * validando, error). Unifica el patrón pull-to-refresh + LazyColumn con un
 * `item{}` por pantalla completa para no repetirlo en cada caso.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AccessGateBox(
    isRefreshing: Boolean,
    pullState: PullToRefreshState,
    pullEnabled: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // pullToRefresh reacts to nested scroll events, so the gate content sits inside a LazyColumn
    // to give the drag something to scroll.
    Box(
        modifier = modifier.pullToRefresh(
            isRefreshing = isRefreshing,
            state = pullState,
            enabled = pullEnabled,
            onRefresh = onRefresh,
        ),
    ) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item {
                // fillParentMaxSize makes the single item fill the list's viewport, so the content
                // centres in the available space while the list stays scrollable.
                Box(modifier = Modifier.fillParentMaxSize(), contentAlignment = Alignment.Center) {
                    content()
                }
            }
        }
    }
}

/**
 * Estado de error al validar el acceso: muestra el mensaje recibido (o uno
 * genérico) y un botón "Reintentar".
 */
@Composable
private fun AccessErrorState(
    message: String?,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null or blank message falls back to a generic text, so the body line is never empty.
    val copy = message?.takeIf { it.isNotBlank() }
        ?: "Ocurrió un problema al validar tu acceso. Reintenta en un momento."
    Column(
        modifier = modifier.padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 76dp circular badge with a 34dp icon, the same size as the shimmer circle in
        // AccessCheckingBody.
        Box(
            modifier = Modifier
                .size(76.dp)
                .clip(CircleShape)
                .background(DalbeniaSummit.primarySoft),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = TablerIcons.AlertTriangle,
                contentDescription = null,
                tint = DalbeniaSummit.primaryInk,
                modifier = Modifier.size(34.dp),
            )
        }
        // The title is fixed text; only the line below changes with the message.
        Text(
            text = "No pudimos validar tu acceso",
            modifier = Modifier.padding(top = 20.dp),
            color = DalbeniaSummit.textPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Text(
            text = copy,
            modifier = Modifier.padding(top = 8.dp),
            color = DalbeniaSummit.textSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(20.dp))
        // Calls back onRetry only; the screen passes viewModel.retryAccess here.
        DalbeniaPrimaryButton(
            text = "Reintentar",
            onClick = onRetry,
            style = DalbeniaButtonStyle.Solid(color = DalbeniaSummit.primaryStrong),
        )
    }
}

/**
 * UI de "no tienes acceso a este evento". Se muestra en lugar del contenido
 * del evento cuando el acceso es denegado.
 */
@Composable
private fun EventNoAccessState(modifier: Modifier = Modifier) {
    // Same layout as AccessErrorState, with a lock icon and fixed text and no action button. It is
    // centred by AccessGateBox.
    Column(
        modifier = modifier.padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(76.dp)
                .clip(CircleShape)
                .background(DalbeniaSummit.primarySoft),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = TablerIcons.Lock,
                contentDescription = null,
                tint = DalbeniaSummit.primaryInk,
                modifier = Modifier.size(34.dp),
            )
        }
        Text(
            text = "No tienes acceso a este evento",
            modifier = Modifier.padding(top = 20.dp),
            color = DalbeniaSummit.textPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        // The line height is set only here, giving this two-sentence message more line spacing
        // than the error state.
        Text(
            text = "Este evento es exclusivo para asistentes registrados. " +
                "Si ya te inscribiste, ingresa con el correo de tu registro.",
            modifier = Modifier.padding(top = 8.dp),
            color = DalbeniaSummit.textSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )
    }
}

/**
 * Cuerpo de carga mientras se valida el acceso.
 */
@Composable
private fun AccessCheckingBody() {
    // The shimmer wraps all three boxes, whose sizes mirror the gate states' icon, title and
    // message.
    ProvideShimmer {
        Column(
            modifier = Modifier.padding(horizontal = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ShimmerBox(modifier = Modifier.size(76.dp).clip(CircleShape))
            Spacer(Modifier.height(20.dp))
            // 70% width stands in for the shorter title; the full-width bar below stands in for
            // the message.
            ShimmerBox(modifier = Modifier.fillMaxWidth(0.7f).height(18.dp))
            Spacer(Modifier.height(8.dp))
            ShimmerBox(modifier = Modifier.fillMaxWidth().height(14.dp))
        }
    }
}

/**
 * Skeleton de la línea de sesiones de la agenda.
 */
@Composable
private fun AgendaSkeleton() {
    // Three 72dp bars spaced 12dp apart, shown for 320 ms while dayLoading is true.
    ProvideShimmer {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ShimmerBox(modifier = Modifier.fillMaxWidth().height(72.dp))
            ShimmerBox(modifier = Modifier.fillMaxWidth().height(72.dp))
            ShimmerBox(modifier = Modifier.fillMaxWidth().height(72.dp))
        }
    }
}

/**
 * Plain secondary text indented from the start edge. It is used for the state with access but no
 * tabs, where there is no list or refresh container.
 */
@Composable
private fun Hint(text: String) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(start = 22.dp, top = 24.dp),
        color = DalbeniaSummit.textSecondary,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
    )
}
