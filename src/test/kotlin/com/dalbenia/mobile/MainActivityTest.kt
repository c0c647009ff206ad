/*
 * Drives the whole app under Robolectric. Each test seeds the test backend or `TokenStorage`,
 * launches `MainActivity` and waits for text on screen. Helpers advance the main looper and the
 * Compose clock in 100 ms steps, poll for text with a 30 s limit, and call the backend directly
 * over `java.net.http` to sign up accounts or post data outside the UI. After every test the
 * backend is made reachable again and Koin is stopped, so one test's state doesn't carry into the
 * next.
 */
package com.dalbenia.mobile

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.core.app.ActivityScenario
import com.dalbenia.mobile.domain.repository.TokenStorage
import com.dalbenia.mobile.testing.TestBackend
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app from its start: `DalbeniaApplication` starts Koin, `MainActivity` shows the root content,
 * against the stand-in backend in-process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DalbeniaApplication::class, qualifiers = "w411dp-h891dp")
class MainActivityTest {
    /**
     * `createEmptyComposeRule` sets no content itself; the activity each test launches supplies
     * it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val stub = TestBackend.stub
    /**
     * Kept so that `stop()` and the relaunch in the coin test can close the running activity.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Looked up in the global Koin context on each access, so it reads from the graph the current
     * test's application started.
     */
    private val tokens get() = GlobalContext.get().get<TokenStorage>()

    @After
    fun stop() {
        // `verifying()` leaves the backend unavailable. Resetting the flag here keeps a later test
        // that uses the same backend from starting against a server that is down.
        stub.unavailable = false
        scenario?.close()
        // Stopping Koin lets the next test's application start its graph again.
        stopKoin()
    }

    @Test
    fun withNoSessionTheSplashLeadsToTheAuthScreen() {
        launch()
        waitFor("Continuar con Google")
        assertFalse(shown("Tu sesión expiró"))
    }

    @Test
    fun aSavedSessionIsRestoredAndAnExpiredAccessTokenRefreshed() {
        val (_, refresh) = signUp("sofia@example.com")
        // Stores an unusable access token alongside the real refresh token, so the app's first
        // authenticated call has to refresh.
        runBlocking { tokens.saveTokens("at_expired", refresh) }
        launch()
        waitFor("Empezar onboarding") // auth/me after the refresh: onboarding not completed yet
        // A different refresh token in storage shows that the refresh ran and its rotated tokens
        // were saved.
        assertNotEquals(refresh, runBlocking { tokens.getRefreshToken() })
    }

    @Test
    fun aRevokedSessionEndsBackOnTheAuthScreenWithTheNotice() {
        signUp("bruno@example.com")
        // The backend refuses this refresh token, so the refresh fails and the app ends the
        // session: the expiry notice appears, then the sign-in screen.
        runBlocking { tokens.saveTokens("at_expired", "rt_revoked") }
        launch()
        waitFor("Tu sesión expiró. Inicia sesión de nuevo.")
        waitFor("Continuar con Google")
    }

    @Test
    fun anUnreachableUserShowsSessionVerifyingAndRetryLoadsIt() {
        verifying("irene@example.com")
        repeat(100) { idle() } // the start's own re-checks (1.5 s apart) run out while the server is down
        // After the automatic re-checks have run out, about 10 s of idling, the app must still be
        // on the verifying screen rather than the sign-in screen.
        assertTrue(shown("Verificando tu sesión"))
        stub.unavailable = false
        // Once the backend is back, "Reintentar" must complete the user fetch and reach the
        // onboarding start.
        tap("Reintentar")
        waitFor("Empezar onboarding")
    }

    @Test
    fun cerrarSesionLeavesAStuckSession() {
        verifying("pablo@example.com")
        tap("Cerrar sesión")
        waitFor("Continuar con Google")
    }

    /** A saved session whose user can't be fetched (the server is down): the app shows SessionVerifying. */
    private fun verifying(email: String) {
        val (access, refresh) = signUp(email)
        runBlocking { tokens.saveTokens(access, refresh) }
        // The backend is turned off only after signing up, because `signUp` itself calls it.
        stub.unavailable = true
        launch()
        waitFor("Verificando tu sesión")
    }

    @Test
    fun afterOnboardingHomeCelebratesEachCoinRewardOnce() {
        val (access, refresh) = signUp("marta@example.com")
        // Completes onboarding on the backend directly with one answer, so the launched app starts
        // past onboarding.
        post("summit/onboarding", """{"data":{"answers":[{"selections":[{"label":"Estudiante","value":"student","selected":true}]}]}}""", access)
        runBlocking { tokens.saveTokens(access, refresh) }
        launch()
        // one banner at a time: the welcome first, then the synced coins and the streak as they arrive
        waitFor("Te damos la bienvenida")
        val banners = listOf("¡Bienvenido a DALBENIA!", "Onboarding completado", "¡Racha iniciada!")
        val seen = mutableSetOf<String>()
        // A banner may be visible only briefly, so each step records whichever banners are on
        // screen. The loop needs all three to have appeared within 60 s.
        val end = System.currentTimeMillis() + 60_000
        while (seen.size < banners.size) {
            check(System.currentTimeMillis() < end) { "banners seen: $seen" }
            seen += banners.filter { shown(it) }
            idle()
        }

        // Relaunching with the same saved session checks that rewards already celebrated don't
        // produce banners again.
        scenario?.close()
        launch()
        waitFor("Inicio")
        // Forty idle steps, about 4 s, give any late banner time to appear before asserting that
        // none did.
        repeat(40) { idle() }
        assertFalse(shown("Te damos la bienvenida") || shown("Onboarding completado") || shown("¡Racha iniciada!"))
    }

    @Test
    fun signUpThroughOnboardingToHomeInOneRun() {
        launch()
        waitFor("Continuar con Google")
        // Text fields are indexed in semantics tree order among editable non-password nodes; on
        // this screen index 0 is the email field.
        texts()[0].performTextInput("nora@example.com")
        tap("Continuar")
        waitFor("Crear cuenta")
        texts()[0].performTextInput("Nora")
        texts()[1].performTextInput("Lazo")
        passwords()[0].performTextInput("secreta123")
        passwords()[1].performTextInput("secreta123")
        tap("Crear cuenta")
        waitFor("Reenviar código en")
        // The code is taken from the backend's outbox for this address; `!!` fails the test if
        // none was sent.
        texts()[0].performTextInput(stub.outbox.lastCodeFor("nora@example.com")!!)
        tap("Saltar por ahora")
        waitFor("Inicio")
    }

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Lets the main looper and the frame clock run a little (the splash and the app's calls post to them). */
    private fun idle() {
        // Each step advances the main looper and the Compose clock by 100 ms. It then sleeps 5 ms
        // of real time, so work on other threads can make progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        compose.mainClock.advanceTimeBy(100)
        Thread.sleep(5)
    }

    /**
     * `substring = true` matches a node whose text continues past the given words.
     * `fetchSemanticsNodes` returns an empty list instead of failing when nothing matches.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) {
        // Polls for up to 30 s of wall-clock time. On timeout, the failure message includes the
        // unmerged semantics tree for diagnosis.
        val end = System.currentTimeMillis() + 30_000
        while (!shown(text)) {
            check(System.currentTimeMillis() < end) { "\"$text\" not shown\n" + compose.onRoot(useUnmergedTree = true).printToString() }
            idle()
        }
    }

    private fun tap(text: String) {
        waitFor(text)
        val node = compose.onNodeWithText(text)
        // Scrolling throws for a node outside any scrollable container, so that error is ignored
        // and the click goes ahead.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /**
     * Fields are told apart by the `Password` semantics key: `texts()` returns editable nodes
     * without it and `passwords()` returns those with it.
     */
    private val isPassword = SemanticsMatcher.keyIsDefined(SemanticsProperties.Password)
    private fun texts() = compose.onAllNodes(hasSetTextAction() and !isPassword)
    private fun passwords() = compose.onAllNodes(hasSetTextAction() and isPassword)

    /** An account signed up on the stand-in (code from its outbox): its access and refresh tokens. */
    private fun signUp(email: String): Pair<String, String> {
        val registered = post("auth/register", """{"email":"$email","password":"secreta123","first_name":"Ana","last_name":"Quispe"}""")
        // The verification id is read from the envelope's `metadata.action.data`; any missing key
        // throws through `!!`.
        val verificationId = registered["metadata"]!!.jsonObject["action"]!!.jsonObject["data"]!!.jsonObject["verificationId"]!!.jsonPrimitive.content
        val code = stub.outbox.lastCodeFor(email)!!
        // Verifying with the outbox code returns the session, whose tokens sit under `data`.
        val session = post("auth/verify-email", """{"verification_id":"$verificationId","code":"$code"}""")["data"]!!.jsonObject
        return session["access_token"]!!.jsonPrimitive.content to session["refresh_token"]!!.jsonPrimitive.content
    }

    private fun post(path: String, body: String, token: String? = null): JsonObject {
        val request = HttpRequest.newBuilder(URI(stub.baseUrl + path))
            .header("Content-Type", "application/json")
            .apply { if (token != null) header("Authorization", "Bearer $token") }
            .POST(HttpRequest.BodyPublishers.ofString(body)).build()
        // A new HTTP client is made for each call. Any status other than 200 fails the test, with
        // the response body as the message.
        val response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString())
        assertEquals(response.body(), 200, response.statusCode())
        // The body must parse as a JSON object; otherwise `jsonObject` throws.
        return Json.parseToJsonElement(response.body()).jsonObject
    }
}
