/*
 * Runs the onboarding graph against view models and repositories from a Koin graph on an
 * in-process StubServer, with a user signed up before the content is set. Exits are observed
 * through callback counters and the back dispatcher captured from composition, and a fake
 * activity-result registry answers each document pick with pickedUri. Tests tap through the steps
 * by exact text, waiting with a helper that advances the main looper and compose clock, then check
 * the counters and what the server recorded through the repositories. One test stops and restarts
 * Koin to check the state from a restored session.
 */
package com.dalbenia.mobile.feature.onboarding

import android.app.Activity
import com.dalbenia.mobile.testing.appModulesAt
import com.dalbenia.mobile.testing.signUp
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.designsystem.DalbeniaTheme
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.OnboardingRepository
import com.dalbenia.mobile.domain.repository.OnboardingStatus
import com.dalbenia.mobile.testing.ComposeHost
import com.dalbenia.stubs.StubServer
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The onboarding from [OnboardingGraph], with the real view models and repositories against the
 * stand-in backend in-process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen, so that the analysis error card fits
class OnboardingGraphTest {
    /**
     * Order 0 makes ComposeHost the outer rule, set up before the compose rule and torn down after
     * it.
     */
    @get:Rule(order = 0)
    val host = ComposeHost()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @get:Rule
    val files = TemporaryFolder()

    private lateinit var stub: StubServer
    private lateinit var koin: Koin
    /**
     * Raised by onSkip, so each skip or back on the welcome screen adds one.
     */
    private var skipped = 0
    /**
     * Captured on each composition; null when no dispatcher owner is present.
     */
    private var back: OnBackPressedDispatcher? = null
    /**
     * Raised by onCompleted when onboarding finishes.
     */
    private var completed = 0

    /** The document the picker hands back next. */
    private var pickedUri: Uri? = null
    /**
     * Answers any launch at once with RESULT_OK and pickedUri as the data, whatever the contract
     * or input, so the pick returns whatever pickedUri holds at launch time; when it is null the
     * intent carries no data.
     */
    private val picker = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(
                requestCode: Int,
                contract: ActivityResultContract<I, O>,
                input: I,
                options: ActivityOptionsCompat?,
            ) {
                dispatchResult(requestCode, Activity.RESULT_OK, Intent().setData(pickedUri))
            }
        }
    }

    @Before
    fun start() {
        stub = StubServer.start(port = 0)
        startApp()
        // The sign-up must come before setContent so onboarding starts for a signed-in user.
        koin.signUp(stub, "ana@example.com")
        compose.setContent {
            back = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) {
                // The activity-result owner is swapped for the picker, so the document picker
                // never leaves the test.
                DalbeniaTheme { OnboardingGraph(onSkip = { skipped++ }, onCompleted = { completed++ }) }
            }
        }
    }

    @After
    fun stop() {
        stopKoin()
        stub.stop()
    }

    /** The app's modules that onboarding runs through, its base URL on the stand-in. */
    private fun startApp() {
        // The new Koin is kept in koin, so a restart replaces the graph the helpers use.
        koin = startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(appModulesAt(stub))
        }.koin
    }

    /** Runs the main looper and the composition's clock until [condition] holds. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            // On timeout the message includes the unmerged semantics tree, to show what was on
            // screen.
            check(System.currentTimeMillis() < end) { "timed out\n" + compose.onRoot(useUnmergedTree = true).printToString() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.mainClock.advanceTimeBy(50)
            Thread.sleep(5)
        }
    }

    /**
     * Exact text only, so a label inside a longer string doesn't count.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun tap(text: String) {
        waitFor { shown(text) }
        val node = compose.onNodeWithText(text)
        // Options inside a scrolling step are brought into view first.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /**
     * A failed fetch throws ClassCastException at the cast.
     */
    private fun onboardingCompletedOnServer() = runBlocking {
        (koin.get<AuthRepository>().fetchMe() as AppResult.Success).data.onboardingCompleted
    }

    /** What the stand-in recorded: onboarding completed and the routes it recommended. */
    private fun status() = runBlocking { (koin.get<OnboardingRepository>().fetchStatus() as AppResult.Success).data }

    @Test
    fun diagnosticSendsTheAnswersAndTheServerKeepsOnboardingCompleted() {
        tap("Empezar onboarding")
        tap("Estudiante")
        tap("Continuar")
        tap("Dominar la IA")
        tap("Continuar")
        tap("30 min")
        tap("Analizar con IA")
        // Completion is reported through onCompleted once the analysis has finished.
        waitFor { completed == 1 }
        // A restart: the app starts again from the stored session and asks auth/me.
        stopKoin()
        startApp()
        runBlocking { koin.get<AuthRepository>().restoreSession() }
        assertTrue(onboardingCompletedOnServer())
    }

    @Test
    fun skipAndBackOnWelcomeLeaveOnboardingWithNothingSent() {
        tap("Saltar por ahora")
        // Read straight after the click, so onSkip must run during the click itself.
        assertEquals(1, skipped)
        // Back on the welcome screen must also call onSkip, raising the count to 2.
        compose.runOnUiThread { back!!.onBackPressed() }
        waitFor { skipped == 2 }
        assertEquals(0, completed)
        // Skipping must send nothing, so the server still reports onboarding as not completed.
        assertFalse(onboardingCompletedOnServer())
    }

    @Test
    fun quickOnboardingSubmitsTheFormAndGetsRecommendedRoutes() {
        tap("Versión rápida")
        tap("Junior")
        tap("Crecer en mi rol")
        tap("Continuar")
        tap("Edificaciones")
        tap("Arquitectura") // from the stand-in's catalog
        tap("Modelar")
        tap("Revit") // the tools of the specialty's routes for that action
        tap("Agregar otra")
        // A tool not in the list is typed in and added as a custom entry.
        compose.onNode(hasSetTextAction()).performTextInput("Figma")
        tap("Agregar")
        tap("Continuar")
        // The role preview shows once the form has been sent and the focus step opens.
        waitFor { shown("Modelador BIM") } // the role preview of "Tu enfoque"
        tap("Directo al grano")
        tap("Comenzar")
        waitFor { completed == 1 }
        // The server must record completion and exactly these two recommended routes, in this
        // order.
        assertEquals(OnboardingStatus(true, listOf("lr-bim", "lr-coord")), status())
    }

    @Test
    fun cvOnboardingReadsTheDocumentAndSubmitsTheReviewedProfile() {
        // The PDF holds a name, a summary line and a tools line with one tool named twice.
        pickedUri = Uri.fromFile(pdf("cv.pdf", "Ana Quispe", "Arquitecta BIM con 6 años de experiencia.", "Revit, Revit y Dynamo."))
        tap("Subir mi CV")
        tap("Toca para seleccionar tu CV")
        waitFor { shown("Este es tu punto de partida…") }
        // A tool from the CV's text must appear in the extracted profile.
        assertTrue(shown("Revit"))
        // The experience read from the CV opens its sheet, where it is changed.
        tap("5-10 años") // the experience read from the CV, changed in its sheet
        tap("10+ años")
        tap("Editar") // the tools, searched in the catalog
        compose.onNode(hasSetTextAction()).performTextInput("Navis")
        tap("Navisworks")
        // The added tool shows as already added in the search results.
        waitFor { shown("Ya añadida") }
        // A tap 20 px from the top, at the horizontal centre, lands on the scrim.
        compose.onRoot().performTouchInput { click(Offset(centerX, 20f)) } // the scrim closes the sheet
        waitFor { shown("10+ años") && !shown("Ya añadida") }
        tap("Continuar")
        tap("Crecer en mi rol actual")
        tap("Finalizar")
        waitFor { completed == 1 }
        // The reviewed profile must lead to completion with these two routes.
        assertEquals(OnboardingStatus(true, listOf("lr-coord", "lr-obra")), status())
    }

    @Test
    fun validationAndErrorPathsShowTheirMessages() {
        // Quick form, step 1 with nothing chosen
        tap("Versión rápida")
        // Continuing with nothing chosen must show a message for each missing field.
        tap("Continuar")
        waitFor { shown("Selecciona tu nivel de experiencia") }
        assertTrue(shown("Cuéntanos tu objetivo"))
        compose.onNodeWithContentDescription("Atrás").performClick()
        // CV: over 10 MB, then a type that isn't PDF or DOCX, each refused before any upload
        tap("Subir mi CV")
        // 10 × 1024 × 1024 + 1 = 10,485,761 bytes, one byte over the limit.
        pickedUri = Uri.fromFile(files.newFile("grande.pdf").apply { writeBytes(ByteArray(10 * 1024 * 1024 + 1)) })
        tap("Toca para seleccionar tu CV")
        waitFor { shown("El archivo excede el tamaño máximo (10MB)") }
        // A .txt file is refused by its type.
        pickedUri = Uri.fromFile(files.newFile("cv.txt").apply { writeText("Revit") })
        tap("Toca para seleccionar tu CV")
        waitFor { shown("Tipo de archivo no soportado") }
        // a PDF that can't be read: the extraction fails, and retrying goes back to the upload
        pickedUri = Uri.fromFile(files.newFile("roto.pdf").apply { writeText("no es un PDF") })
        tap("Toca para seleccionar tu CV")
        tap("Reintentar")
        // After Reintentar the service's analysis error must show, and nothing is completed.
        waitFor { shown("El servicio no pudo analizar tu CV. Intenta nuevamente.") }
        assertEquals(0, completed)
    }

    private fun pdf(name: String, vararg lines: String): File = files.newFile(name).also { file ->
        PDDocument().use { doc ->
            val page = PDPage().also(doc::addPage)
            PDPageContentStream(doc, page).use { text ->
                text.beginText()
                // Helvetica at 12 pt, starting 50 pt from the left and 700 pt from the bottom of
                // the page.
                text.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
                text.newLineAtOffset(50f, 700f)
                // Each line moves 18 pt down, so three lines sit at heights 700, 682 and 664.
                lines.forEach { text.showText(it); text.newLineAtOffset(0f, -18f) }
                text.endText()
            }
            // The document is saved into the temporary folder's file, which the rule removes after
            // the test.
            doc.save(file)
        }
    }
}
