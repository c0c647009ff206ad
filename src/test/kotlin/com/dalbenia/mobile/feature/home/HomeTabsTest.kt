/*
 * Composes the Inicio and Ruta tabs with their overlays, using HomeViewModel and RutaViewModel
 * taken straight from Koin after a user signs up in setup. Tests find elements by exact text and
 * switch tabs by clicking or by sending HomeIntent.SelectTab. Ruta's route, block, lesson and quiz
 * layers open through RutaIntent. Some tests check the dashboard after the stub books rewards and
 * a pull-to-refresh reloads it.
 */
package com.dalbenia.mobile.feature.home

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.designsystem.DalbeniaTheme
import com.dalbenia.mobile.domain.repository.SummitRepository
import com.dalbenia.mobile.feature.home.components.loading.RefreshController
import com.dalbenia.mobile.feature.home.components.ruta.LessonVideosSheet
import com.dalbenia.mobile.feature.home.components.ruta.QuizSheet
import com.dalbenia.mobile.feature.home.screens.ClusterDetailScreen
import com.dalbenia.mobile.feature.home.screens.InicioScreen
import com.dalbenia.mobile.feature.home.screens.LessonDetailScreen
import com.dalbenia.mobile.feature.home.screens.RouteCoursesScreen
import com.dalbenia.mobile.feature.home.screens.RutaScreen
import com.dalbenia.mobile.feature.home.state.HomeIntent
import com.dalbenia.mobile.feature.home.state.HomeTab
import com.dalbenia.mobile.testing.ComposeHost
import com.dalbenia.mobile.testing.appModulesAt
import com.dalbenia.mobile.testing.signUp
import com.dalbenia.stubs.StubServer
import dev.chrisbanes.haze.rememberHazeState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Home tabs (Inicio, Ruta and the sheets they open) with the app's own modules, view models
 * and repositories against the in-process stand-in backend, signed in through its auth API.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp") // tall enough for every Inicio card to be composed
class HomeTabsTest {
    /**
     * Order 0 makes ComposeHost the outer rule around the compose rule.
     */
    @get:Rule(order = 0) val host = ComposeHost()
    @get:Rule(order = 1) val compose = createComposeRule()

    private lateinit var stub: StubServer
    private lateinit var koin: Koin

    @Before
    fun start() {
        stub = StubServer.start(port = 0)
        koin = startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(appModulesAt(stub))
        }.koin
        // The user is signed up before anything is composed, so the first load already has a
        // session.
        koin.signUp(stub, "ana@example.com")
    }

    @After
    fun stop() {
        stopKoin()
        stub.stop()
    }

    /**
     * hasText here must match the whole text, not a fragment; the wait gives up after 30 seconds.
     */
    private fun waitFor(text: String) = compose.waitUntil(30_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) {
        waitFor(text)
        // A text may appear on more than one node; the first one in tree order is clicked.
        compose.onAllNodes(hasText(text)).onFirst().performClick()
    }

    /** Inicio and Ruta as HomeScaffold switches them, with Ruta's overlays and the quiz sheet. */
    @Composable
    private fun Tabs(home: HomeViewModel, ruta: RutaViewModel) {
        val state by home.uiState.collectAsState()
        val r by ruta.state.collectAsState()
        // Keyed on the current tab, so each tab switch creates a new controller.
        val refresh = remember(state.currentTab) { RefreshController(loadMs = 0) }
        // Keyed on Unit, so HomeEntryEffect runs once for the life of this composition.
        LaunchedEffect(Unit) { HomeEntryEffect(home) }
        // Later children of a Box are drawn over earlier ones, so the overlays sit above the tab
        // content.
        Box {
            when (state.currentTab) {
                HomeTab.Ruta -> RutaScreen(state.initials, state.avatarUrl, state.aecoins, state.streak, home::onIntent, refresh, ruta)
                else -> InicioScreen(state, home::onIntent, refresh)
            }
            if (r.routeCoursesOpen) {
                // Close callbacks are left empty because no test closes these layers; only the
                // forward actions send intents.
                RouteCoursesScreen(r.routeTitle, r.routeCourses, r.routeCoursesLoading, {}, { ruta.onIntent(RutaIntent.OpenBlock(it)) })
            }
            if (r.detailOpen) {
                ClusterDetailScreen(r.detail, r.detailLoading, r.courseAccess, {}, { ruta.onIntent(RutaIntent.OpenQuiz(it)) }, { ruta.onIntent(RutaIntent.OpenLesson(it)) })
            }
            val hazeState = rememberHazeState()
            // The lesson screen shows only while lessonDetail is loaded and lessonDetailOpen is
            // true.
            r.lessonDetail?.takeIf { r.lessonDetailOpen }?.let { detail ->
                LessonDetailScreen(detail, {}, { ruta.onIntent(RutaIntent.OpenVideosSheet) }, {})
                if (r.videosSheetOpen) LessonVideosSheet(detail.videos, hazeState, {}, { ruta.onIntent(RutaIntent.CloseVideosSheet) })
            }
            // The quiz sheet shows whenever a quiz module is set, and it is drawn last.
            r.quizModule?.let { module ->
                QuizSheet(module, r.submitting, { q, a -> ruta.onIntent(RutaIntent.SubmitAnswer(q, a)) }, { ruta.onIntent(RutaIntent.CloseQuiz) }, hazeState)
            }
        }
    }

    private fun showTabs(): Pair<HomeViewModel, RutaViewModel> {
        // The instances come from Koin and are returned, so tests can send intents to the same
        // view models the screen renders.
        val home = koin.get<HomeViewModel>()
        val ruta = koin.get<RutaViewModel>()
        compose.setContent { DalbeniaTheme { Tabs(home, ruta) } }
        return home to ruta
    }

    @Test
    fun dashboardShowsTheAccountAndRefreshesOnPull() {
        showTabs()
        // registration booked 20 coins; summit/route has no answer yet; the event from the companion
        waitFor("Ana")
        waitFor("EMPIEZA TU RUTA")
        waitFor("DALBENIA Summit 2026")
        waitFor("20")

        // The check-in reward is granted on the stub directly; the dashboard only reflects it
        // after the swipe triggers a reload.
        stub.rewards.grant(stub.accounts.users["ana@example.com"]!!, "event.checkin")
        compose.onRoot().performTouchInput { swipeDown() }
        waitFor("50")
    }

    @Test
    fun continueOpensTheRutaTab() {
        showTabs()
        click("Continuar")
        waitFor("Mis Rutas")
    }

    @Test
    fun routeCourseLessonAndItsVideo() {
        val (home, _) = showTabs()
        // Switches to Ruta through the view model rather than through the Continuar button, which
        // the previous test covers.
        home.onIntent(HomeIntent.SelectTab(HomeTab.Ruta))
        click("BIM desde cero")
        click("Fundamentos del modelo")
        click("Tu primer modelo en Revit")
        // the capsule's own text replaces the lesson's summary once catalog/capsules/{id} answers
        waitFor("Niveles, rejillas y muros.")
        click("Ver video")
        waitFor("Videos de la lección")
    }

    @Test
    fun aRightQuizAnswerEarnsTheCoinsTheDashboardShows() {
        val (_, ruta) = showTabs()
        waitFor("20")
        // Reads the block's first module through the repository; the cast throws if the stub does
        // not answer with a success.
        val module = runBlocking { (koin.get<SummitRepository>().fetchBlockDetail("b-1") as AppResult.Success).data.modules.first() }
        ruta.onIntent(RutaIntent.OpenQuiz(module))
        click("Navisworks")
        click("Enviar respuesta")
        // There are two spaces before the arrow, because hasText needs the whole text to match.
        click("Continuar  →")
        // the node query also runs the main looper, where the view model's submission ends
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Continuar  →")).fetchSemanticsNodes().isEmpty() && !ruta.state.value.submitting }

        // quiz_correct books 10 coins over the 20 of registration
        compose.onRoot().performTouchInput { swipeDown() }
        waitFor("30")
    }
}
