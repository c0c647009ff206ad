/*
 * Exercises the networking tab with view models from the Koin graph and repositories against a
 * fresh StubServer per test, started in start() and stopped in stop(). Several attendees can sign
 * up through the app's own auth in one test, and each sign-up leaves the app signed in as that
 * attendee, so the order of attendee(), signUp() and login calls decides who the screen acts for.
 * show() places the composable under test in the theme and sheet portal, and tap() always clicks
 * the last matching node. The answers in mine serve both as test input and as the answers expected
 * to be stored.
 */
package com.dalbenia.mobile.feature.home.networking

import androidx.compose.runtime.Composable
import com.dalbenia.mobile.testing.appModulesAt
import com.dalbenia.mobile.testing.signUp
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.common.Toast
import com.dalbenia.mobile.common.Toaster
import com.dalbenia.mobile.designsystem.DalbeniaTheme
import com.dalbenia.mobile.designsystem.components.sheet.LocalSheetPortal
import com.dalbenia.mobile.designsystem.components.sheet.SheetPortalHost
import com.dalbenia.mobile.designsystem.components.sheet.rememberSheetPortal
import com.dalbenia.mobile.domain.model.NetworkingProfile
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.NetworkingRepository
import com.dalbenia.mobile.feature.home.di.homeFeatureModule
import com.dalbenia.mobile.feature.home.screens.EventosScreen
import com.dalbenia.mobile.testing.ComposeHost
import com.dalbenia.stubs.StubServer
import dev.chrisbanes.haze.HazeState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

/**
 * The networking jobs from [NetworkingTab], with the real view models (homeFeatureModule), the
 * repository and the stand-in backend; every attendee signs up through the app's own auth.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class NetworkingTabTest {
    /**
     * Order 0 makes ComposeHost the outer rule, set up before the compose rule and torn down after
     * it.
     */
    @get:Rule(order = 0) val host = ComposeHost()
    @get:Rule(order = 1) val compose = createComposeRule()

    private lateinit var stub: StubServer
    private lateinit var koin: Koin
    /**
     * These getters look up on each access, so they use the Koin graph of the running test.
     */
    private val auth get() = koin.get<AuthRepository>()
    private val networking get() = koin.get<NetworkingRepository>()

    @Before
    fun start() {
        // Port 0 lets the OS pick a free port for this test's server.
        stub = StubServer.start(port = 0)
        // each test here starts from an empty backend of its own
        koin = startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(appModulesAt(stub))
        }.koin
    }

    @After
    fun stop() {
        stopKoin()
        stub.stop()
    }

    /** Signs [email] up through the app (code from the stand-in's outbox); the app is then signed in as them. */
    private fun signUp(email: String, first: String = "Ana", last: String = "Quispe") = koin.signUp(stub, email, first, last)

    /** Another attendee with test answers and a published profile. */
    private fun attendee(email: String, name: String, answers: Map<String, List<String>>, phone: String) {
        // The sign-up switches the app's session to this attendee, so the calls below are made for
        // them.
        signUp(email, name, "Rojas")
        runBlocking {
            // The cast throws ClassCastException if submitting fails, ending the test during
            // setup.
            networking.submitTest(answers) as AppResult.Success
            networking.saveProfile(NetworkingProfile("Ingeniero", "+51", phone, "https://linkedin.com/in/$name", emptyList(), true))
        }
    }

    /** [tab] under the theme, the sheet portal and its host, as HomeScaffold gives them. */
    private fun show(tab: @Composable () -> Unit) = compose.setContent {
        // Portal and haze are remembered so recompositions keep the same instances, and
        // SheetPortalHost renders the sheets that the tab opens through LocalSheetPortal.
        val portal = rememberSheetPortal()
        val haze = remember { HazeState() }
        DalbeniaTheme {
            CompositionLocalProvider(LocalSheetPortal provides portal) {
                tab()
                SheetPortalHost(haze)
            }
        }
    }

    /**
     * Exact text unless substring is set; waitUntil throws a ComposeTimeoutException after 30
     * seconds.
     */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(30_000) {
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tap(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        // onLast picks the last match in semantics order, such as the sheet's button rather than
        // the same text in the list behind it.
        compose.onAllNodesWithText(text, substring = substring).onLast().performClick()
    }

    /**
     * Question ids mapped to the chosen option ids; nq-1 holds two choices.
     */
    private val mine = mapOf("nq-1" to listOf("o-1", "o-2"), "nq-2" to listOf("o-4"), "nq-3" to listOf("o-7"))

    @Test
    fun theTestOpensByItselfAndItsAnswersAreStored() {
        signUp("ana@example.com")
        show { NetworkingTab() }

        tap("Encontrar socios")
        tap("Aprender BIM")
        // A third choice on the first question is ignored, so nq-1 stays o-1 and o-2.
        tap("Contratar talento") // past the question's max of 2: ignored
        tap("Siguiente", substring = true)
        tap("Diseño")
        tap("Siguiente", substring = true)
        tap("Automatización")
        tap("Guardar preferencias")

        // the hero offers to edit once the answers are stored; the sheet has closed
        waitFor("Editar mis preferencias")
        // The preferences sheet must have closed after saving.
        compose.onNodeWithText("✨ Tus preferencias").assertDoesNotExist()
        // The stored answers must equal mine exactly, so any extra or missing option fails.
        assertEquals(mine, (runBlocking { networking.test() } as AppResult.Success).data.answers)
    }

    @Test
    fun matchesComeByScoreAndConnectShowsThePhoneAndLinkedIn() {
        attendee("luis@example.com", "Luis", mine, "987654321")
        // Adding a pair replaces that key, so this attendee differs from mine on nq-1 and nq-3
        // while the first attendee matches it fully.
        attendee("rosa@example.com", "Rosa", mine + ("nq-1" to listOf("o-3")) + ("nq-3" to listOf("o-9")), "912345678")
        signUp("ana@example.com")
        // The signed-in user's own test is stored before the tab loads its matches.
        runBlocking { networking.submitTest(mine) }
        show { NetworkingTab() }

        waitFor("Rosa Rojas")
        // A smaller top means higher on screen, so the full match must be listed above the partial
        // one.
        val luis = compose.onNodeWithText("Luis Rojas").fetchSemanticsNode().boundsInRoot.top
        assertTrue(luis < compose.onNodeWithText("Rosa Rojas").fetchSemanticsNode().boundsInRoot.top)
        tap("Luis Rojas")
        waitFor("de compatibilidad", substring = true)
        tap("+ Conectar")
        // After connecting, the phone shows as country code and national number joined.
        waitFor("+51987654321")
        compose.onNodeWithText("https://linkedin.com/in/Luis").assertExists()
    }

    @Test
    fun joiningAndLeavingASessionMoveItsCounterAndAFullOneRollsBack() {
        // Each attendee signs up and enrolls in turn, so 2 of the 3 seats of ns-1 are taken before
        // the user joins.
        for (name in listOf("Luis", "Rosa")) {
            attendee("${name.lowercase()}@example.com", name, mine, "987654321")
            runBlocking { networking.enroll("ns-1") }
        }
        signUp("ana@example.com")
        runBlocking { networking.submitTest(mine) }
        show { NetworkingTab() }

        tap("Agenda · 3")
        tap("Mesa BIM y coordinación", substring = true)
        // Two of three seats are taken, with one left.
        waitFor("2/3 · quedan 1")
        tap("Unirme")
        // Joining takes the last seat.
        waitFor("Lleno · 3/3 cupos")
        // the sheet's button reads "Unido ✓" (beside the agenda row's mark) once the server has answered
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Unido ✓").fetchSemanticsNodes().size == 2 }
        // onLast picks the sheet's button, and tapping it leaves the session.
        tap("Unido ✓")
        waitFor("2/3 · quedan 1")
        // someone else takes the last seat; this screen still counts 2 of 3
        attendee("eva@example.com", "Eva", mine, "998877665")
        runBlocking { networking.enroll("ns-1") }
        // Logs back in as the user so the next join is made for them; the tab is not reloaded, so
        // it still shows 2 of 3.
        runBlocking { auth.login("ana@example.com", "clave-segura-1") }
        tap("Unirme")
        // The server refuses the join as full, and that message is shown.
        waitFor("Sesión llena, no quedan cupos")
        // The counter rolls back to the value it had before the refused join.
        compose.onAllNodesWithText("2/3 · quedan 1")[0].assertExists()
    }

    @Test
    fun myProfileIsPublishedThenSavedHidden() {
        val toasts = mutableListOf<Toast>()
        // The collector starts before any action, so no toast emitted during the test is missed;
        // it is cancelled at the end.
        val collecting = CoroutineScope(Dispatchers.Unconfined).launch { Toaster.toasts.collect { toasts += it } }
        // the main looper runs the view model's save while the compose rule idles it
        fun toast(title: String) = compose.waitUntil(30_000) { compose.waitForIdle(); toasts.any { it.title == title } }
        // Eventos → Networking, as the app reaches the tab (the seed's attendee has access to the event)
        signUp("asistente@dalbenia.test")
        // This account's test is stored before the screen opens, which the Networking section then
        // loads.
        runBlocking { networking.submitTest(mine) }
        show { EventosScreen(viewModel = koinViewModel()) }
        tap("Networking")

        waitFor("Publicar en la red")
        // The three text fields, in order: headline, profile URL and phone number, as the saved
        // fields checked below show.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("Arquitecta BIM")
        fields[1].performTextInput("mi perfil")
        // A value that isn't a profile URL makes the form show its hint.
        waitFor("Pega tu URL de LinkedIn")
        fields[1].performTextReplacement("https://www.linkedin.com/in/ana")
        tap("+51")
        tap("Chile")
        // Choosing the country in the picker changes the code from +51 to +56.
        waitFor("+56")
        fields[2].performTextInput("98765")
        // A five-digit number is flagged as incomplete.
        waitFor("Número incompleto")
        fields[2].performTextReplacement("987654321")
        tap("Publicar en la red")
        toast("Perfil publicado")
        // After publishing, the profile must exist, so the !! fails the test if the server has
        // none.
        val saved = (runBlocking { networking.profile() } as AppResult.Success).data!!
        assertEquals(listOf("Arquitecta BIM", "+56", "987654321", "https://www.linkedin.com/in/ana"),
            listOf(saved.headline, saved.phoneCountryCode, saved.phoneNational, saved.linkedinUrl))

        compose.onNodeWithContentDescription("Editar").performClick()
        waitFor("Visible en el match")
        // The first toggleable node is the visibility switch, flipped before saving again.
        compose.onNode(isToggleable()).performClick()
        tap("Publicar en la red")
        toast("Cambios guardados")
        collecting.cancel()
    }

    @Test
    fun aFailedLoadShowsItsErrorAndRetries() {
        signUp("ana@example.com")
        // While this is true the server's loads fail, so both the agenda and the test start in
        // error.
        stub.unavailable = true
        // Compose state, so setting it from the test shows or hides the sheet on the next
        // recomposition.
        var sheet by mutableStateOf(false)
        show {
            NetworkingTab()
            // the test sheet as the tab opens it, on the tab's own view model
            val testVm = koinViewModel<NetworkingTestViewModel>()
            if (sheet) TestSheet(testVm.state.collectAsState().value, testVm::onIntent, remember { HazeState() }) {}
        }

        // The count is 0 because the agenda failed to load.
        tap("Agenda · 0")
        waitFor("No pudimos cargar la agenda.")
        sheet = true
        waitFor("No pudimos cargar el test", substring = true)
        // The error must be a load failure, not the message for a test that isn't configured.
        compose.onNodeWithText("El test aún no está configurado.").assertDoesNotExist()
        sheet = false
        stub.unavailable = false
        // With the server back, Reintentar reloads the agenda.
        tap("Reintentar")
        waitFor("Mesa BIM y coordinación", substring = true)
        sheet = true
        // Tapping the error text retries loading the test, which then shows its first question.
        tap("No pudimos cargar el test", substring = true)
        waitFor("Encontrar socios")
    }

    @Test
    fun rodadasListTheAgendasActivePolls() {
        signUp("ana@example.com")
        runBlocking { networking.submitTest(mine) }
        show { NetworkingTab() }

        tap("Rodadas · 1")
        waitFor("Rodadas de conversa · 1 ativa")
        tap("2 enquetes ativas", substring = true)
        waitFor("🗳 Rodadas de conversa")
        // The poll title appears twice in the list of conversation rounds.
        assertEquals(2, compose.onAllNodesWithText("Rueda de negocios").fetchSemanticsNodes().size)
    }
}
