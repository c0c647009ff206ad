/*
 * Composes the Juegos, profile and history screens, one per test, each fed by the app's own view
 * models against the stub server after Ana signs up in setup. The Juegos test first adds an old
 * ledger entry to show that the global board counts it while the season does not. The log-out test
 * reads the stored access token before logging out. It then checks that local storage is empty and
 * that the server rejects that token.
 */
package com.dalbenia.mobile.feature.home

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.TokenStorage
import com.dalbenia.mobile.feature.home.components.loading.RefreshController
import com.dalbenia.mobile.feature.home.screens.HistoryScreen
import com.dalbenia.mobile.feature.home.screens.JuegosScreen
import com.dalbenia.mobile.feature.home.screens.ProfileScreen
import com.dalbenia.mobile.testing.ComposeHost
import com.dalbenia.mobile.testing.appModulesAt
import com.dalbenia.mobile.testing.signUp
import com.dalbenia.stubs.Rewards
import com.dalbenia.stubs.StubServer
import java.net.HttpURLConnection
import java.net.URI
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Juegos, profile, history and log-out from their screens, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp") // tall enough for every card to be composed
class JuegosProfileHistoryTest {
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
        // Ana signs up through the stand-in's real auth (her code from its outbox): 50 XP and 20 coins.
        koin.signUp(stub, "ana@example.com")
    }

    @After
    fun stop() {
        stopKoin()
        stub.stop()
    }

    /**
     * Exact text match, retried for up to 30 seconds.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun juegosShowsMyBannerBothLeaderboardsAndTheSeason() {
        // 30 XP booked last month count for the global board but not for this month's season
        val ana = stub.accounts.users["ana@example.com"]!!
        // The entry is dated 40 days ago and holds 30 XP and 10 coins. Added to the 50 XP from
        // sign-up, the global total is 80, while the season still counts only 50.
        stub.rewards.ledger += Rewards.Entry("old-1", ana.id, "quiz.completed", 30, 10, "q-1", Instant.now().minus(40, ChronoUnit.DAYS))
        compose.setContent {
            val home = koinViewModel<HomeViewModel>()
            val s by home.uiState.collectAsState()
            // remember keeps one RefreshController across recompositions; all data comes from
            // HomeViewModel's state.
            JuegosScreen(s.player, s.leaderboard, s.season, s.seasonLeaderboard, remember { RefreshController(loadMs = 0) })
        }

        waitForText("Ana Quispe (tú)")
        // "80 XP" appears with the banner, so it is checked without a wait.
        compose.onNodeWithText("80 XP").assertExists()
        waitForText("80 / 100 XP")
        waitForText("Liga Bronce · 50 XP esta temporada")
        // The season tab replaces the 80 XP total with the 50 earned this season.
        compose.onNodeWithText("Temporada").performClick()
        waitForText("50 XP")
        compose.onNodeWithText("80 XP").assertDoesNotExist()
    }

    @Test
    fun profileShowsMyStatsLevelTitleAndRoute() {
        // Only callbacks are passed in, so the screen loads the profile through its own view
        // model.
        compose.setContent { ProfileScreen(onClose = {}, onOpenHistory = {}) }

        waitForText("Siguiente nivel: Explorador")
        compose.onNodeWithText("Ana").assertExists()
        compose.onNodeWithText("50").assertExists()
        compose.onNodeWithText("Nivel 1 · Aprendiz").assertExists()
        compose.onNodeWithText("Ruta Summit 2026").assertExists()
        compose.onNodeWithText("BIM en obra").assertExists()
    }

    @Test
    fun historyListsTheXpLedgerAndTheCoinStatement() {
        compose.setContent { HistoryScreen(onClose = {}) }

        waitForText("+50 XP")
        compose.onNodeWithText("Bienvenida").assertExists()
        // The XP ledger shows first; the AECoins tab lists the 20 coins from sign-up.
        compose.onNodeWithText("AECoins").performClick()
        waitForText("+20 Æ")
        compose.onNodeWithText("Recompensa").assertExists()
    }

    @Test
    fun logOutEndsTheSession() {
        // Read before logging out, so the old token can be sent to the server afterwards.
        val token = runBlocking { koin.get<TokenStorage>().getAccessToken() }
        compose.setContent { ProfileScreen(onClose = {}, onOpenHistory = {}) }

        compose.onNodeWithText("Cerrar sesión").performClick()
        // waitForIdle runs the view model's work that is posted back to the main looper
        compose.waitUntil(30_000) { compose.waitForIdle(); runBlocking { koin.get<AuthRepository>().currentUser.first() } == null }

        // The token is also cleared from local storage.
        assertNull(runBlocking { koin.get<TokenStorage>().getAccessToken() })
        // auth/logout was called: the stand-in no longer takes the old token
        val me = URI(stub.baseUrl + "auth/me").toURL().openConnection() as HttpURLConnection
        me.setRequestProperty("Authorization", "Bearer $token")
        assertEquals(401, me.responseCode)
    }
}
