/*
 * Builds the home shell by collecting state from the home, ruta and eventos view models and
 * stacking several layers in one box, where later children draw above earlier ones: tab content,
 * bottom navigation, full-screen overlays, the assistant panel and bottom sheets. A single back
 * handler closes the highest open layer in a fixed priority order, then returns to the Inicio tab,
 * then arms a timed exit. The assistant panel's vertical position is one shared Animatable, driven
 * both by the open flag and by header drag gestures. After a drag settles, the resulting open or
 * closed state is written back to the home view model.
 */
package com.dalbenia.mobile.feature.home

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import com.dalbenia.mobile.common.prewarmKeyboard
import com.dalbenia.mobile.designsystem.LocalUiScale
import com.dalbenia.mobile.designsystem.components.DalbeniaBrandBackdrop
import com.dalbenia.mobile.designsystem.components.reward.Confetti
import com.dalbenia.mobile.designsystem.components.sheet.LocalSheetPortal
import com.dalbenia.mobile.designsystem.components.sheet.SheetPortalHost
import com.dalbenia.mobile.designsystem.components.sheet.rememberSheetPortal
import com.dalbenia.mobile.domain.model.EventSpeaker
import com.dalbenia.mobile.feature.home.assistant.AecoChatView
import com.dalbenia.mobile.feature.home.assistant.AssistantViewModel
import com.dalbenia.mobile.feature.home.components.HomeBottomNav
import com.dalbenia.mobile.feature.home.components.loading.RefreshController
import com.dalbenia.mobile.feature.home.components.ruta.LessonVideosSheet
import com.dalbenia.mobile.feature.home.components.ruta.QuizSheet
import com.dalbenia.mobile.feature.home.screens.ClusterDetailScreen
import com.dalbenia.mobile.feature.home.screens.EventosScreen
import com.dalbenia.mobile.feature.home.screens.HistoryScreen
import com.dalbenia.mobile.feature.home.screens.InicioScreen
import com.dalbenia.mobile.feature.home.screens.JuegosScreen
import com.dalbenia.mobile.feature.home.screens.LessonDetailScreen
import com.dalbenia.mobile.feature.home.screens.PersonDetailScreen
import com.dalbenia.mobile.feature.home.screens.ProfileScreen
import com.dalbenia.mobile.feature.home.screens.RouteCoursesScreen
import com.dalbenia.mobile.feature.home.screens.RutaScreen
import com.dalbenia.mobile.feature.home.state.HomeIntent
import com.dalbenia.mobile.feature.home.state.HomeTab

/**
 * Owns the layer stack and all cross-layer coordination; the three screen view models come from
 * Koin by default, and the assistant view model is only handed through to the chat view.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
fun HomeScaffold(
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel = koinViewModel(),
    rutaViewModel: RutaViewModel = koinViewModel(),
    eventosViewModel: EventosViewModel = koinViewModel(),
    assistantViewModel: AssistantViewModel = koinViewModel(),
) {
    // These three lifecycle-aware collections drive every visibility decision below, so each
    // overlay flag is derived from view model state rather than held locally.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val ruta by rutaViewModel.state.collectAsStateWithLifecycle()
    val eventos by eventosViewModel.state.collectAsStateWithLifecycle()

    val hazeState = rememberHazeState()
    val sheetPortal = rememberSheetPortal()
    // Remembered for the life of the scaffold, so each tab keeps the same RefreshController across
    // tab switches instead of getting a fresh one each time it re-enters.
    val lastSeenSurface = remember { mutableMapOf<HomeTab, RefreshController>() }
    // Set by the first back press on the bare Inicio tab and cleared again after two seconds.
    var backArmed by remember { mutableStateOf(false) }

    val quizOpen = ruta.quizModule != null
    val videosSheetOpen = ruta.videosSheetOpen
    val lessonDetailOpen = ruta.lessonDetailOpen
    val detailOpen = ruta.detailOpen
    val routeCoursesOpen = ruta.routeCoursesOpen
    val eventoPersonOpen = eventos.selectedPerson != null
    // True when any layer is open that back should close before it reaches tab navigation or the
    // exit prompt.
    val overlayOpen =
        state.assistantOpen || state.historyOpen || state.profileOpen || quizOpen || videosSheetOpen ||
            lessonDetailOpen || detailOpen || routeCoursesOpen || eventoPersonOpen
    val offInicio = state.currentTab != HomeTab.Inicio
    // Back closes the top-most overlay first; on the root tab a second press within 2s leaves the app.
    BackHandler(enabled = overlayOpen || offInicio || !backArmed) {
        // Branch order follows draw order from the top down: the assistant is drawn last, history
        // after profile because it is opened from profile, and the ruta sheets and overlays before
        // the eventos person layer.
        when {
            state.assistantOpen -> viewModel.onIntent(HomeIntent.CloseAssistant)
            state.historyOpen -> viewModel.onIntent(HomeIntent.CloseHistory)
            state.profileOpen -> viewModel.onIntent(HomeIntent.CloseProfile)
            quizOpen -> rutaViewModel.onIntent(RutaIntent.CloseQuiz)
            videosSheetOpen -> rutaViewModel.onIntent(RutaIntent.CloseVideosSheet)
            lessonDetailOpen -> rutaViewModel.onIntent(RutaIntent.CloseLesson)
            detailOpen -> rutaViewModel.onIntent(RutaIntent.CloseBlock)
            routeCoursesOpen -> rutaViewModel.onIntent(RutaIntent.CloseRoute)
            eventoPersonOpen -> eventosViewModel.closePerson()
            offInicio -> viewModel.onIntent(HomeIntent.SelectTab(HomeTab.Inicio))
            else -> backArmed = true
        }
    }
    // Keyed on backArmed, so arming starts a new two-second window; when the flag goes back to
    // false the effect restarts and does nothing.
    LaunchedEffect(backArmed) {
        if (backArmed) {
            delay(2_000L)
            backArmed = false
        }
    }
    // The assistant is composed after a short warm-up so that opening it later is instant.
    var warmAssistant by remember { mutableStateOf(false) }
    // Keyed on Unit, so it runs once per entry into composition: after 700 ms it allows the
    // assistant to compose and prewarms the keyboard.
    LaunchedEffect(Unit) {
        delay(700L)
        warmAssistant = true
        prewarmKeyboard()
    }
    // Remembers that the assistant was opened from the lesson videos sheet, so the sheet can be
    // restored afterwards.
    var videosSheetWasOpen by remember { mutableStateOf(false) }
    // Runs on every change of assistantOpen, including the first composition, but it only reopens
    // the videos sheet on a close that followed an open from that sheet. The flag is cleared first
    // so it fires only once.
    LaunchedEffect(state.assistantOpen) {
        if (!state.assistantOpen && videosSheetWasOpen) {
            videosSheetWasOpen = false
            rutaViewModel.onIntent(RutaIntent.OpenVideosSheet)
        }
    }
    // Slide fraction of the assistant panel, where 0 means fully on screen and 1 means pushed down
    // by its own height. It starts at 1 so the panel is hidden before any open.
    val assistantSlide = remember { Animatable(1f) }
    // Opening animates over 320 ms and closing over 260 ms. A new value of assistantOpen cancels a
    // tween that is still running and starts toward the new target from the current position.
    LaunchedEffect(state.assistantOpen) {
        assistantSlide.animateTo(
            targetValue = if (state.assistantOpen) 0f else 1f,
            animationSpec = tween(
                durationMillis = if (state.assistantOpen) 320 else 260,
                easing = FastOutSlowInEasing,
            ),
        )
    }
    val scope = rememberCoroutineScope()
    // Starts at 1 so the drag division below never divides by zero before the first size report
    // arrives.
    var assistantHeightPx by remember { mutableStateOf(1f) }
    // Turns a pixel drag delta into a fraction of the panel height and snaps without animation.
    // For a 2000 px panel, dragging down 200 px adds 0.1. The value is clamped at 0 so the panel
    // cannot rise above its open position.
    val onAssistantDrag: (Float) -> Unit = remember(scope, assistantSlide) {
        { dy: Float -> scope.launch { assistantSlide.snapTo((assistantSlide.value + dy / assistantHeightPx).coerceAtLeast(0f)) } }
    }
    val onAssistantRelease: (Float) -> Unit =
        remember(scope, assistantSlide, viewModel) {
            { velocity: Float ->
                scope.launch {
                    // A fling faster than 1.5 in either direction decides the outcome by itself
                    // (positive closes, negative opens). Otherwise position decides: a release at
                    // 0.3 opens, and one at 0.6 closes.
                    val shouldOpen =
                        when {
                            velocity > 1.5f -> false
                            velocity < -1.5f -> true
                            else -> assistantSlide.value < 0.45f
                        }
                    // A non-bouncy spring with a small visibility threshold settles without
                    // overshooting past 0 or 1.
                    val spec: AnimationSpec<Float> =
                        spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = Spring.StiffnessMediumLow,
                            visibilityThreshold = 0.001f,
                        )
                    assistantSlide.animateTo(if (shouldOpen) 0f else 1f, spec)
                    // The intent is sent only after the spring finishes, so the state change
                    // arrives once the panel already sits at its target.
                    viewModel.onIntent(if (shouldOpen) HomeIntent.OpenAssistant else HomeIntent.CloseAssistant)
                }
            }
        }
    BoxWithConstraints(modifier.fillMaxSize()) {
        // Scales the UI with width, kept between 1 and 1.15. For example, 411 dp gives about 1.08,
        // 320 dp gives 1, and 480 dp would give 1.26, which is capped at 1.15.
        val uiScale = (maxWidth.value / 380f).coerceIn(1f, 1.15f)
        CompositionLocalProvider(
            LocalUiScale provides uiScale,
            LocalSheetPortal provides sheetPortal,
        ) {
            // Content of this box is the source that hazeState blurs. The chat view, the quiz and
            // videos sheets and the sheet portal host all receive that hazeState.
            Box(modifier = Modifier.fillMaxSize().hazeSource(hazeState)) {
                DalbeniaBrandBackdrop(Modifier.fillMaxSize())

                // The incoming tab fades in over 260 ms while the outgoing one fades out over 180
                // ms, so both are briefly composed together.
                AnimatedContent(
                    targetState = state.currentTab,
                    transitionSpec = {
                        fadeIn(tween(260)) togetherWith fadeOut(tween(180))
                    },
                    label = "home-tab",
                    modifier = Modifier.fillMaxSize(),
                ) { tab ->
                    val refresh = lastSeenSurface.getOrPut(tab) { RefreshController() }
                    // The Eventos tab does not use its controller, but one is still created for it
                    // by getOrPut above.
                    when (tab) {
                        HomeTab.Inicio -> InicioScreen(state, viewModel::onIntent, refresh)
                        HomeTab.Ruta ->
                            RutaScreen(
                                initials = state.initials,
                                avatarUrl = state.avatarUrl,
                                aecoins = state.aecoins,
                                streak = state.streak,
                                onIntent = viewModel::onIntent,
                                controller = refresh,
                                viewModel = rutaViewModel,
                            )
                        HomeTab.Eventos -> EventosScreen(viewModel = eventosViewModel)
                        HomeTab.Juegos ->
                            JuegosScreen(
                                player = state.player,
                                leaderboard = state.leaderboard,
                                season = state.season,
                                seasonLeaderboard = state.seasonLeaderboard,
                                controller = refresh,
                                onRefreshStats = { viewModel.onIntent(HomeIntent.RefreshStats) },
                            )
                    }
                }

                // Drawn after the tab content so it sits over it, but before the overlays so they
                // cover it.
                HomeBottomNav(
                    current = state.currentTab,
                    onSelect = { viewModel.onIntent(HomeIntent.SelectTab(it)) },
                    onOpenAssistant = { viewModel.onIntent(HomeIntent.OpenAssistant) },
                    assistantActive = state.assistantOpen,
                    modifier = Modifier.align(Alignment.BottomCenter),
                )

                // The offset lambda returns the full height, so the screen slides in from below
                // the bottom edge. Every overlay here uses these same timings.
                AnimatedVisibility(
                    visible = state.profileOpen,
                    enter = slideInVertically(tween(280)) { it } + fadeIn(tween(200)),
                    exit = slideOutVertically(tween(240)) { it } + fadeOut(tween(180)),
                ) {
                    ProfileScreen(
                        onClose = { viewModel.onIntent(HomeIntent.CloseProfile) },
                        onOpenHistory = { viewModel.onIntent(HomeIntent.OpenHistory) },
                    )
                }

                // Declared after the profile layer so that history, which is opened from profile,
                // draws above it.
                AnimatedVisibility(
                    visible = state.historyOpen,
                    enter = slideInVertically(tween(280)) { it } + fadeIn(tween(200)),
                    exit = slideOutVertically(tween(240)) { it } + fadeOut(tween(180)),
                ) {
                    HistoryScreen(onClose = { viewModel.onIntent(HomeIntent.CloseHistory) })
                }

                RutaOverlays(
                    state = ruta,
                    vm = rutaViewModel,
                    onOpenAssistant = { viewModel.onIntent(HomeIntent.OpenAssistant) },
                )

                // Keeps the last selected person so the exit animation still has content to show.
                var openPerson by remember { mutableStateOf<EventSpeaker?>(null) }
                // Only copies non-null selections, so clearing the selection leaves the last
                // person in place while the exit slide runs.
                LaunchedEffect(eventos.selectedPerson) {
                    eventos.selectedPerson?.let { openPerson = it }
                }
                AnimatedVisibility(
                    visible = eventoPersonOpen,
                    enter = slideInVertically(tween(280)) { it } + fadeIn(tween(200)),
                    exit = slideOutVertically(tween(240)) { it } + fadeOut(tween(180)),
                ) {
                    openPerson?.let {
                        PersonDetailScreen(
                            person = it,
                            onClose = { eventosViewModel.closePerson() },
                        )
                    }
                }

                // The assistant stays composed after warm-up even while closed, and it is also
                // composed if it is opened before the 700 ms warm-up ends.
                if (warmAssistant || state.assistantOpen) {
                    Box(
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .onSizeChanged { assistantHeightPx = it.height.toFloat().coerceAtLeast(1f) }
                                .graphicsLayer { translationY = size.height * assistantSlide.value },
                    ) {
                        AecoChatView(
                            onDismiss = { viewModel.onIntent(HomeIntent.CloseAssistant) },
                            hazeState = hazeState,
                            onHeaderDrag = onAssistantDrag,
                            onHeaderDragEnd = onAssistantRelease,
                            viewModel = assistantViewModel,
                            visible = state.assistantOpen,
                        )
                    }
                }

                // Runs once when this box enters composition, with the home view model.
                LaunchedEffect(Unit) {
                    HomeEntryEffect(viewModel)
                }
                // The hint sits 96 dp above the navigation bar inset at the bottom centre, and it
                // shows only while the exit window is armed.
                PressAgainToExitHint(
                    visible = backArmed,
                    modifier =
                        Modifier
                            .align(Alignment.BottomCenter)
                            .navigationBarsPadding()
                            .padding(bottom = 96.dp),
                )

                // The ruta entry effect can switch this on through its callback, which starts the
                // full-screen confetti layer.
                var showConfetti by remember { mutableStateOf(false) }
                LaunchedEffect(Unit) {
                    rutaEntryEffect(rutaViewModel, onShowConfetti = { showConfetti = true })
                }
                Confetti(running = showConfetti, modifier = Modifier.fillMaxSize())
            }

            // Placed outside the hazeSource box, so the quiz draws above every layer there,
            // including the assistant. It shows exactly when quizOpen is true.
            ruta.quizModule?.let { module ->
                QuizSheet(
                    module = module,
                    submitting = ruta.submitting,
                    onSubmit = { q, a -> rutaViewModel.onIntent(RutaIntent.SubmitAnswer(q, a)) },
                    onDismiss = { rutaViewModel.onIntent(RutaIntent.CloseQuiz) },
                    hazeState = hazeState,
                )
            }

            if (ruta.videosSheetOpen) {
                // Both the open flag and loaded lesson detail are needed. If the flag is set while
                // the detail is null, nothing shows, yet back still closes the sheet first.
                ruta.lessonDetail?.let { detail ->
                    LessonVideosSheet(
                        videos = detail.videos,
                        hazeState = hazeState,
                        openAssistant = {
                            videosSheetWasOpen = true
                            viewModel.onIntent(HomeIntent.OpenAssistant)
                        },
                        onClose = { rutaViewModel.onIntent(RutaIntent.CloseVideosSheet) },
                    )
                }
            }

            // Composed last inside the providers, so sheets shown through LocalSheetPortal draw
            // above everything else here.
            SheetPortalHost(hazeState)
        }
    }
}

/**
 * Stacks the three ruta overlays in the order route courses, block detail, then lesson. Opening a
 * course from the list or a lesson from the block therefore draws the newer screen over the one it
 * came from.
 */
@Composable
private fun RutaOverlays(
    state: RutaUiState,
    vm: RutaViewModel,
    onOpenAssistant: () -> Unit,
) {

    AnimatedVisibility(
        visible = state.routeCoursesOpen,
        enter = slideInVertically(tween(280)) { it } + fadeIn(tween(200)),
        exit = slideOutVertically(tween(240)) { it } + fadeOut(tween(180)),
    ) {
        RouteCoursesScreen(
            title = state.routeTitle,
            courses = state.routeCourses,
            loading = state.routeCoursesLoading,
            onBack = { vm.onIntent(RutaIntent.CloseRoute) },
            onOpenCourse = { vm.onIntent(RutaIntent.OpenBlock(it)) },
        )
    }

    AnimatedVisibility(
        visible = state.detailOpen,
        enter = slideInVertically(tween(280)) { it } + fadeIn(tween(200)),
        exit = slideOutVertically(tween(240)) { it } + fadeOut(tween(180)),
    ) {
        // Opening a quiz sets the ruta quiz module, which shows QuizSheet in the scaffold above
        // all these overlays.
        ClusterDetailScreen(
            detail = state.detail,
            loading = state.detailLoading,
            courseAccess = state.courseAccess,
            onBack = { vm.onIntent(RutaIntent.CloseBlock) },
            onOpenQuiz = { vm.onIntent(RutaIntent.OpenQuiz(it)) },
            onOpenLesson = { vm.onIntent(RutaIntent.OpenLesson(it)) },
        )
    }

    AnimatedVisibility(
        visible = state.lessonDetailOpen,
        enter = slideInVertically(tween(280)) { it } + fadeIn(tween(200)),
        exit = slideOutVertically(tween(240)) { it } + fadeOut(tween(180)),
    ) {
        // If the lesson detail is still null, the layer animates in with no content.
        state.lessonDetail?.let { detail ->
            LessonDetailScreen(
                detail = detail,
                onClose = { vm.onIntent(RutaIntent.CloseLesson) },
                onOpenVideos = { vm.onIntent(RutaIntent.OpenVideosSheet) },
                onOpenAssistant = onOpenAssistant,
            )
        }
    }
}

/**
 * A pill-shaped prompt that fades in and out over 150 ms while the back-to-exit window is armed.
 */
@Composable
private fun PressAgainToExitHint(
    visible: Boolean,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(tween(150)),
        exit = fadeOut(tween(150)),
    ) {
        Box(
            Modifier
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.9f))
                .padding(horizontal = 20.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Uses the theme's surface and onSurface colours, so the prompt follows the active
            // colour scheme.
            Text(
                text = "Presiona atrás de nuevo para salir",
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}
