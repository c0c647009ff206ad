/*
 * Drives the assistant drawer through its real UI, with the view models and repositories resolved
 * from a Koin graph built against an in-process StubServer. Every test calls open() first: it
 * starts the server and Koin, signs a user up, grants the microphone permission, starts collecting
 * toasts and sets the content, and stop() undoes these in reverse order. Robolectric's main looper
 * and the Compose test clock are both paused, so waitFor and settle advance them by hand while
 * server calls run on other threads. Tests act through visible text, content descriptions and the
 * unlabelled reply buttons, then check the screen, the view model's state or the server's data
 * fetched through the repositories.
 */
package com.dalbenia.mobile.feature.home.assistant

import android.Manifest
import com.dalbenia.mobile.testing.appModulesAt
import com.dalbenia.mobile.testing.signUp
import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.common.Toast
import com.dalbenia.mobile.common.Toaster
import com.dalbenia.mobile.designsystem.components.sheet.LocalSheetPortal
import com.dalbenia.mobile.designsystem.components.sheet.SheetPortal
import com.dalbenia.mobile.designsystem.components.sheet.SheetPortalHost
import com.dalbenia.mobile.domain.repository.AssistantRepository
import com.dalbenia.mobile.domain.repository.ChatConversation
import com.dalbenia.mobile.domain.repository.VoiceStatus
import com.dalbenia.mobile.testing.ComposeHost
import com.dalbenia.stubs.StubServer
import com.dalbenia.stubs.StubSettings
import com.dalbenia.stubs.ToneSpeech
import dev.chrisbanes.haze.HazeState
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer

/** The assistant drawer from [AecoChatView], with the real view models and repositories against the stand-in backend in-process. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AssistantTest {
    /**
     * Order 0 makes ComposeHost the outer rule, so it is set up before the compose rule and torn
     * down after it.
     */
    @get:Rule(order = 0)
    val host = ComposeHost()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    private lateinit var stub: StubServer
    private lateinit var koin: Koin
    /**
     * Assigned during composition in open(), so reading it before setContent has composed throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vm: AssistantViewModel
    /**
     * Filled by the collector that open() starts; tests poll it for a toast title, and it only
     * grows within a test.
     */
    private val toasts = mutableListOf<Toast>()
    /**
     * Unconfined runs the collector on whichever thread emits, so a toast reaches the list as soon
     * as it is sent, with no dispatcher to pump.
     */
    private val toastScope = CoroutineScope(Dispatchers.Unconfined)
    /**
     * Looked up on each use, so it always comes from the Koin graph of the running test.
     */
    private val assistant get() = koin.get<AssistantRepository>()

    /** Starts the stand-in and the app's modules, signs Ana up and shows the drawer. */
    private fun open(settings: StubSettings = StubSettings()) {
        // Port 0 lets the OS pick a free port, so no fixed port has to be free.
        stub = StubServer.start(port = 0, settings = settings)
        // startKoin sets a global context, which is why stop() must call stopKoin; a second
        // startKoin while one is running throws.
        koin = startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(appModulesAt(stub))
        }.koin
        // The sign-up happens before any content is set, so the drawer's first load already has a
        // signed-in session.
        koin.signUp(stub, "ana@example.com")
        // Granting RECORD_AUDIO up front makes the app's permission checks for it succeed in the
        // dictation and voice-mode tests.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        toastScope.launch { Toaster.toasts.collect { toasts += it } }
        val portal = SheetPortal()
        val haze = HazeState()
        // vm is captured inside the composition so tests can read its state flows; SheetPortalHost
        // comes after the drawer in the same Box, so sheets sent through LocalSheetPortal draw
        // above it.
        compose.setContent {
            CompositionLocalProvider(LocalSheetPortal provides portal) {
                Box {
                    vm = koinViewModel()
                    AecoChatView(onDismiss = {}, hazeState = haze, viewModel = vm)
                    SheetPortalHost(haze)
                }
            }
        }
    }

    @After
    fun stop() {
        // The toast collector is cancelled first, so it cannot outlive this test's Koin and
        // server.
        toastScope.cancel()
        stopKoin()
        stub.stop()
    }

    /** Runs the main looper and the composition's clock until [condition] holds. */
    private fun waitFor(condition: () -> Boolean) {
        // A 30-second wall-clock deadline; once it passes, check throws
        // IllegalStateException("timed out"), so a state that never appears fails the test instead
        // of hanging it.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each round moves the looper and the compose clock by 50 ms of virtual time, then
            // sleeps 5 ms of real time so work on other threads, such as server calls, can
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.mainClock.advanceTimeBy(50)
            Thread.sleep(5)
        }
    }

    /** Lets the view models' updates reach the screen. */
    private fun settle() = repeat(4) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        compose.mainClock.advanceTimeBy(50)
    }

    private fun send(text: String) {
        // Exactly one text field must be on screen, because onNode fails when several nodes match.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        // The settle lets the typed text reach the view model's state before the send button is
        // pressed.
        settle()
        compose.onNodeWithContentDescription("Enviar").performClick()
    }

    /**
     * Matches substrings in any node, so it is true as soon as one node holds the text anywhere in
     * it.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun tap(text: String) {
        // shown() accepts substrings, but the click below needs an exact match in exactly one
        // node, so text found only inside a longer string, or in several nodes, fails at the
        // click.
        waitFor { shown(text) }
        settle()
        compose.onNodeWithText(text).performClick()
    }

    /**
     * A failed fetch throws ClassCastException at the cast, which ends an enclosing waitFor at
     * once rather than being retried.
     */
    private fun conversations(): List<ChatConversation> = runBlocking { (assistant.fetchConversations() as AppResult.Success).data }

    /** The unlabelled round buttons under the replies, in order: copy, read aloud and, on rated turns, 👍 and 👎. */
    private fun replyActions() = compose.onAllNodes(
        hasClickAction() and !hasSetTextAction() and SemanticsMatcher("unlabelled") {
            // Keeps only nodes with neither a content description nor text, which leaves the
            // icon-only buttons; with the greeting and one reply they come in semantics order as
            // greeting copy 0, read 1, then reply copy 2, read 3, 👍 4, 👎 5.
            it.config.getOrNull(SemanticsProperties.ContentDescription) == null && it.config.getOrNull(SemanticsProperties.Text) == null
        },
    )

    @Test
    fun chatStreamsTheReplyAndKeepsTheConversation() {
        open()
        // The greeting shows once the drawer's first load has finished.
        waitFor { shown("Hola, Ana. Sigamos con") } // the greeting of summit/assistant/bootstrap
        tap("¿Cómo va mi progreso?")
        // Both parts must appear, so the streamed reply has arrived with its level and XP figures.
        waitFor { shown("Vas en el nivel") && shown("XP") } // streamed in, computed from Ana's ledger
        // Two buttons for the greeting plus four for the rated reply make 6, which the tests use
        // as the sign that the reply has finished arriving.
        waitFor { replyActions().fetchSemanticsNodes().size == 6 } // greeting: copy, read aloud; reply: also 👍 👎
        replyActions()[4].performClick() // 👍
        // Reads the feedback stored on the last message of the first listed conversation; the 👍
        // must set it to 1.
        waitFor { runBlocking { (assistant.fetchConversation(conversations()[0].id) as AppResult.Success).data.last().feedback } == 1 }

        compose.onNodeWithContentDescription("Opciones").performClick()
        tap("Marcar con estrella")
        // Starring is checked on the server's copy, not only on screen.
        waitFor { conversations()[0].starred }
        compose.onNodeWithContentDescription("Opciones").performClick()
        tap("Eliminar")
        // Deleting the only conversation empties the list and brings back the greeting without the
        // earlier reply.
        waitFor { conversations().isEmpty() && shown("Hola, Ana. Sigamos con") && !shown("Vas en el nivel") }
    }

    @Test
    fun pastTheRateTheBlockedMessageShowsAndAFailureShowsTheNoSignalText() {
        // chatPerMinute = 1 lets the first message through and refuses a second one within the
        // same minute.
        open(StubSettings(chatPerMinute = 1))
        send("Hola")
        waitFor { replyActions().fetchSemanticsNodes().size == 6 } // the reply is in
        send("Otra vez")
        waitFor { shown("Enviaste 1 mensajes en un minuto") }
        // With the server stopped, a fresh chat's suggested question must fail and show the
        // no-signal text instead of a reply.
        stub.stop()
        compose.onNodeWithContentDescription("Nuevo chat").performClick()
        waitFor { shown("¿Cómo va mi progreso?") }
        tap("¿Cómo va mi progreso?")
        waitFor { shown("Uy, me quedé sin señal") }
    }

    @Test
    fun aReplyIsReadAloudWithTheWordHighlightAndAFailureSaysAudioNoDisponible() {
        open()
        val cache = ApplicationProvider.getApplicationContext<Application>().cacheDir
        // Robolectric's MediaPlayer plays the WAV that the app wrote for it, as long as its samples last.
        ShadowMediaPlayer.setMediaInfoProvider {
            // Reads the only cache file whose name starts with "tts"; single() throws when there
            // are none or several, and the check fails if the file doesn't start with a RIFF
            // header.
            val wav = cache.listFiles { f -> f.name.startsWith("tts") }!!.single().readBytes()
            check(String(wav, 0, 4) == "RIFF")
            // The duration in ms counts 48 bytes per ms after the 44-byte header: a 48,044-byte
            // file gives (48,044 − 44) / 48 = 1,000 ms.
            ShadowMediaPlayer.MediaInfo((wav.size - 44) / 48, 0) // PCM16 mono, 24 kHz
        }
        send("Hola")
        waitFor { replyActions().fetchSemanticsNodes().size == 6 }
        replyActions()[3].performClick() // read the reply aloud
        // activeWordEnd rises above 0 only while a word of the reply is marked during playback.
        waitFor { vm.playback.value.activeWordEnd > 0 } // a word of the reply is highlighted while it plays
        waitFor { vm.playback.value.playingMessageId == null } // and it plays to the end
        stub.stop()
        // Index 1 is the greeting's read-aloud button; with the server stopped its audio can't be
        // fetched, so the failure toast is expected.
        replyActions()[1].performClick() // read the greeting aloud: no server
        waitFor { toasts.any { it.title == "Audio no disponible" } }
    }

    @Test
    fun dictationFillsTheInputFromTheSpeechRecognizer() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Registering a service with an intent filter for RecognitionService.SERVICE_INTERFACE
        // lets SpeechRecognizer resolve a recognizer in the test package manager.
        val recognizer = ComponentName("com.example.speech", "com.example.speech.Recognizer")
        shadowOf(app.packageManager).addServiceIfNotPresent(recognizer)
        shadowOf(app.packageManager).addIntentFilterForService(recognizer, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        open()
        compose.onNode(hasSetTextAction()).performTextInput("Hola")
        settle()
        compose.onNodeWithContentDescription("Dictar").performClick()
        // Polls until the app has created its recognizer, since the shadow can only be taken from
        // an existing one.
        waitFor { ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null }
        val speech = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // Recognizer callbacks are delivered on the UI thread, where the app's listener expects
        // them.
        compose.runOnUiThread {
            speech.triggerOnPartialResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("dónde aprendo revit")) })
        }
        // The partial result is appended to the typed "Hola" with a space between them.
        waitFor { shown("Hola dónde aprendo revit") }
        compose.onNodeWithContentDescription("Confirmar").performClick()
        compose.runOnUiThread {
            // The final result arrives after Confirmar; the input then keeps the combined text,
            // which Enviar sends.
            speech.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("dónde aprendo revit")) })
        }
        settle()
        compose.onNodeWithContentDescription("Enviar").performClick()
        waitFor { shown("Revit lo trabajas en la ruta") }
    }

    @Test
    fun theSheetListsSearchesAndReopensConversationsWithTheVipBadge() {
        open()
        // Added after the sign-up, so the VIP badge must come from a later fetch, not from the
        // sign-up itself.
        stub.learning.vipEmails += "ana@example.com"
        tap("¿Dónde aprendo Revit?")
        waitFor { shown("Revit lo trabajas en la ruta") }
        compose.onNodeWithContentDescription("Nuevo chat").performClick()
        send("Hola")
        // Waits until the server holds both conversations before opening the list.
        waitFor { conversations().size == 2 }
        compose.onNodeWithContentDescription("Conversaciones").performClick()
        // rowCount counts clickable nodes containing the text, so each conversation must show as
        // exactly one row.
        waitFor { shown("VIP") && rowCount("Revit lo trabajas") == 1 && rowCount("¡Hola, Ana!") == 1 }
        // The search field is the text field whose placeholder is "Buscar en tus conversaciones",
        // told apart from the chat input by that text.
        compose.onNode(hasSetTextAction() and hasText("Buscar en tus conversaciones")).performTextInput("aprendo")
        // Searching "aprendo" must hide the greeting conversation and keep the one whose question
        // holds that word.
        waitFor { rowCount("¡Hola, Ana!") == 0 && rowCount("Revit lo trabajas") == 1 }
        rows("Revit lo trabajas")[0].performClick()
        // Opening the row closes the sheet and loads that conversation alone.
        waitFor { shown("Revit lo trabajas en la ruta") && !shown("¡Hola, Ana!") && !shown("Buscar en tus conversaciones") }
    }

    /** The conversation rows of the sheet that show [text]. */
    private fun rows(text: String) = compose.onAllNodes(hasClickAction() and hasText(text, substring = true))

    private fun rowCount(text: String) = rows(text).fetchSemanticsNodes().size

    @Test
    fun theKnowledgeGraphShowsTheGraphOfTheConversations() {
        open()
        send("¿Dónde aprendo Revit y Dynamo?")
        waitFor { conversations().isNotEmpty() }
        compose.onNodeWithContentDescription("Conversaciones").performClick()
        tap("Mapa de conocimiento")
        // Two concepts come from the two tools named in the question; the map's WebView must also
        // be in the view tree.
        waitFor { shown("2 conceptos explorados") && webView() != null } // Revit and Dynamo, from what Ana asked
        val web = webView()!!
        val page = shadowOf(web)
        // The HTML passed to loadDataWithBaseURL must define window.setGraphData before any data
        // is pushed.
        assertTrue(page.lastLoadDataWithBaseURL.data.contains("window.setGraphData"))
        // Robolectric runs no page, so onPageFinished is called by hand; the app pushes the graph
        // only after this, through evaluateJavascript.
        compose.runOnUiThread { page.webViewClient.onPageFinished(web, page.lastLoadDataWithBaseURL.baseUrl) } // the page has loaded
        waitFor { page.lastEvaluatedJavascript?.startsWith("window.setGraphData(") == true }
        // The pushed JSON must hold a concept node labelled with the first tool and at least one
        // node of kind "related".
        assertTrue(page.lastEvaluatedJavascript.contains("\"label\":\"Revit\"") && page.lastEvaluatedJavascript.contains("\"kind\":\"related\""))
        compose.onNodeWithContentDescription("Volver").performClick()
        waitFor { !shown("Tu mapa de conocimiento") }

        // another question widens the graph on the server; the map reopened loads it again
        waitFor { replyActions().fetchSemanticsNodes().size == 6 } // the first reply is in
        // A third tool in a new question should add a concept on the server.
        send("¿Y Navisworks?")
        // Waits for the server's count to reach 3 first, so the reopened map's "3" can only come
        // from a new fetch.
        waitFor { runBlocking { (assistant.fetchGraph() as AppResult.Success).data.stats.conceptsExplored } == 3 }
        compose.onNodeWithContentDescription("Conversaciones").performClick()
        tap("Mapa de conocimiento")
        waitFor { shown("3 conceptos explorados") }
    }

    @Test
    fun voiceModeSendsTheMicUpAndPlaysTheSpokenReply() {
        // The mic hears "hola" in the stand-in's tone speech, then quiet; at about real time.
        val heard = ToneSpeech.bytes(ToneSpeech.encode("hola", 16_000)) + ByteArray(32_000)
        // Read position into heard, shared by every read the app makes from the mic.
        var at = 0
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    // Sleeps 1 ms per 64 bytes requested, so a 3,200-byte read waits 50 ms and the
                    // audio arrives paced instead of all at once.
                    Thread.sleep(size / 64L)
                    // Bytes past the end of heard read as 0, so the mic keeps yielding silence for
                    // as long as it is read.
                    for (i in 0 until size) data[offset + i] = heard.getOrElse(at + i) { 0 }
                    at += size
                    return size
                }
            }
        }
        var played = 0
        // Counts every byte written to an AudioTrack; any count above 0 means the spoken reply
        // reached playback.
        ShadowAudioTrack.addAudioDataListener { _, bytes, _ -> played += bytes.size }
        open()
        compose.onNodeWithContentDescription("Modo voz").performClick()
        // Both transcripts must arrive: the user's words recognised by the server and the start of
        // the assistant's reply.
        waitFor { vm.voice.value.userTranscript == "hola" && vm.voice.value.aiTranscript.startsWith("¡Hola, Ana!") }
        // The session's remaining time must be between 1 and 180 seconds once audio has played.
        waitFor { played > 0 && vm.voice.value.remainingSecs in 1..180 }
        compose.onNodeWithContentDescription("Ajustes de voz").performClick()
        tap("Serena") // reconnects with that voice
        // Choosing "Serena" must leave voiceName "Aoede" in the state and return to Listening
        // after the reconnection.
        waitFor { vm.voice.value.voiceName == "Aoede" && vm.voice.value.status == VoiceStatus.Listening }
        // A tap 200 px from the top, at the horizontal centre, lands above the sheet.
        compose.onRoot().performTouchInput { click(Offset(centerX, 200f)) } // a tap above the sheet closes it
        waitFor { !shown("Voz de AECODITO") }
        compose.onNodeWithContentDescription("Salir del modo voz").performClick()
        waitFor { !vm.voice.value.open }
        stub.stop()
        compose.onNodeWithContentDescription("Modo voz").performClick()
        // With the server stopped, entering voice mode must fail with a toast and leave voice mode
        // closed.
        waitFor { toasts.any { it.title == "No pudimos conectar" } && !vm.voice.value.open }
    }

    private fun webView(): WebView? = find(compose.activity.window.decorView)

    /**
     * Depth-first search in child order that returns the first WebView found, or null when the
     * tree holds none.
     */
    private fun find(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
}
