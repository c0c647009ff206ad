/*
 * Runs the Eventos tab against the stub server with the app's Koin modules plus a camera that
 * takes its frames from a temporary folder. Each test signs in, composes the screen, and waits for
 * texts or content descriptions while advancing the main looper's clock. It then checks state on
 * the view model captured during composition. In the QR tests, the attendee's pass string is read
 * from the view model and written as a QR image into the camera folder. It is then scanned after a
 * moderator signs in on the same running screen. The folder is deleted after each test.
 */
package com.dalbenia.mobile.feature.home

import android.Manifest
import com.dalbenia.mobile.testing.appModulesAt
import com.dalbenia.mobile.testing.signUp
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.test.core.app.ApplicationProvider
import com.dalbenia.mobile.designsystem.components.sheet.LocalSheetPortal
import com.dalbenia.mobile.designsystem.components.sheet.SheetPortalHost
import com.dalbenia.mobile.designsystem.components.sheet.rememberSheetPortal
import com.dalbenia.mobile.feature.home.checkin.CameraFrames
import com.dalbenia.mobile.domain.model.EventVenue
import com.dalbenia.mobile.feature.home.screens.EventosScreen
import com.dalbenia.mobile.feature.home.screens.buildMapQuery
import com.dalbenia.mobile.feature.home.screens.PersonDetailScreen
import com.dalbenia.mobile.testing.ComposeHost
import com.dalbenia.mobile.testing.LegacyVectorBitmap
import com.dalbenia.stubs.FolderCamera
import com.dalbenia.stubs.StubServer
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import dev.chrisbanes.haze.rememberHazeState
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The Eventos tab as the app joins it: its view models, the events repository and the attendee-token
 * provider through the app's modules, against the stand-in backend in-process.
 */
@RunWith(RobolectricTestRunner::class)
class EventosScreenTest {
    /**
     * Order 0 puts ComposeHost outside the compose rule: set up first, torn down last.
     */
    @get:Rule(order = 0) val host = ComposeHost()
    @get:Rule(order = 1) val compose = createComposeRule()

    private lateinit var stub: StubServer
    private lateinit var koin: Koin
    /**
     * Set inside showEventos during composition; reading it before that content has composed
     * throws.
     */
    private lateinit var vm: EventosViewModel
    /**
     * JUnit builds a new instance for each test, so each test gets its own folder.
     */
    private val cameraDir: File = Files.createTempDirectory("camera").toFile()

    @Before
    fun start() {
        stub = StubServer.start(port = 0)
        koin = startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            // The extra module gives CameraFrames a function reference to FolderCamera.next over
            // cameraDir, so the scanner sees whatever image file a test writes there.
            modules(appModulesAt(stub, module { single { CameraFrames(FolderCamera(cameraDir)::next) } }))
        }.koin
    }

    @After
    fun stop() {
        stopKoin()
        stub.stop()
        cameraDir.deleteRecursively()
    }

    /** Signs up and in through the app's auth repository (code from the stand-in's outbox). */
    private fun signIn(email: String, first: String) = koin.signUp(stub, email, first, "Prueba")

    /**
     * The portal is remembered once and provided through LocalSheetPortal to everything inside.
     * PersonDetailScreen is composed whenever the state holds a selected person.
     */
    private fun showEventos() = compose.setContent {
        vm = koinViewModel()
        val portal = rememberSheetPortal()
        val hazeState = rememberHazeState()
        val state by vm.state.collectAsStateWithLifecycle()
        CompositionLocalProvider(LocalSheetPortal provides portal) {
            EventosScreen(viewModel = vm)
            // as HomeScaffold shows the selected person over the tab
            state.selectedPerson?.let { PersonDetailScreen(person = it, onClose = vm::closePerson) }
            SheetPortalHost(hazeState)
        }
    }

    /** Waits for [condition]; the main looper's clock moves [step] between looks (view-model delays run on it). */
    private fun waitUntil(step: Duration = Duration.ofMillis(100), condition: () -> Boolean) =
        compose.waitUntil(30_000) {
            // idleFor moves the looper clock forward by step and runs everything due by then; with
            // the default 100 ms, reaching a 3-second poll takes about 30 looks.
            shadowOf(Looper.getMainLooper()).idleFor(step)
            condition()
        }

    private fun waitFor(text: String, step: Duration = Duration.ofMillis(100)) = waitUntil(step) {
        // Matches visible text as a substring or a content description, so icon buttons such as
        // "Mi pase" are found too.
        compose.onAllNodes(hasText(text, substring = true) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tab(label: String) = compose.onNodeWithText(label).performClick()

    @Test
    fun browsesAgendaPeopleVenueAndSponsors() {
        signIn("asistente@dalbenia.test", "Ana")
        showEventos()
        waitFor("BIM que se construye")
        tab("Ponentes")
        waitFor("Jorge Salazar")
        // The only text field on this tab is the people search; typing "carla" keeps Carla Mendoza
        // and drops Jorge Salazar.
        compose.onNode(hasSetTextAction()).performTextInput("carla")
        waitFor("Carla Mendoza")
        assertEquals(0, compose.onAllNodesWithText("Jorge Salazar").fetchSemanticsNodes().size)
        tab("Sede")
        waitFor("Auditorio principal")
        // the venue sheet's map query: only the word CIP stands for the engineers' college, not its letters in a word
        fun place(name: String) = EventVenue("v-2", name, "Av. Arequipa 100", "", zones = emptyList())
        // A name without the word CIP is used as given, followed by the address, Lima and Perú.
        assertEquals("Teatro Municipal, Av. Arequipa 100, Lima, Perú", buildMapQuery(place("Teatro Municipal")))
        assertEquals("Colegio de Ingenieros del Perú, San Isidro, Lima, Perú", buildMapQuery(place("Auditorio CIP")))
        tab("Auspiciadores")
        waitFor("Acme Estructuras")
    }

    @Test
    fun opensAPersonOfTheEvent() {
        signIn("asistente@dalbenia.test", "Ana")
        showEventos()
        waitFor("Ponentes")
        tab("Ponentes")
        waitFor("Carla Mendoza")
        compose.onNodeWithText("Carla Mendoza").performClick()
        waitFor("Lidera la adopción BIM en obras de vivienda.")
        compose.onNodeWithContentDescription("Cerrar").performClick()
        // Closing clears selectedPerson, which also removes PersonDetailScreen from showEventos.
        waitUntil { vm.state.value.selectedPerson == null }
    }

    @Test
    @Config(shadows = [LegacyVectorBitmap::class])
    fun accessQrShowsTheCheckInWhenItComes() {
        signIn("asistente@dalbenia.test", "Ana")
        showEventos()
        waitFor("Agenda")
        compose.onNodeWithContentDescription("Mi pase").performClick()
        waitFor("TU PASE DE ACCESO")
        // The pass arrives asynchronously, so the test waits until the view model holds a
        // non-blank one.
        waitUntil { vm.state.value.access?.pass?.isNotBlank() == true }
        // nothing draws a window under Robolectric by itself: the sheet's window is drawn here, its QR too
        compose.onNodeWithContentDescription("QR de acceso").assertExists()
        compose.runOnIdle {
            // The latest dialog is the sheet's window; its decor view is drawn into an ARGB bitmap
            // of the same size.
            val sheet = ShadowDialog.getLatestDialog().window!!.decorView
            sheet.draw(Canvas(Bitmap.createBitmap(sheet.width, sheet.height, Bitmap.Config.ARGB_8888)))
        }
        // the entrance registers the pass; the sheet's next poll (3 s) brings it
        val ana = stub.accounts.users.getValue("asistente@dalbenia.test")
        // The check-in is written straight into the stub's event state for Ana, keyed by today's
        // date as ISO text.
        stub.events.of(ana).checkins[LocalDate.now().toString()] = Instant.now()
        // One-second steps reach the 3-second poll within a few looks.
        waitFor("TU ASISTENCIA", step = Duration.ofSeconds(1))
    }

    @Test
    fun moderatorScansTheAttendeesQr() {
        // CAMERA is granted up front so the scanner can start without a permission prompt.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        signIn("asistente@dalbenia.test", "Ana")
        showEventos()
        waitFor("Agenda")
        compose.onNodeWithContentDescription("Mi pase").performClick()
        waitUntil { vm.state.value.access?.pass?.isNotBlank() == true }
        // the QR the sheet shows, held up to the moderator's camera
        writeQr(vm.state.value.access!!.pass, File(cameraDir, "pase.png"))
        // Closing the sheet returns to the tab, where the moderator's scan button will appear.
        compose.onNodeWithContentDescription("Cerrar").performClick()

        // The same composed screen stays up; the test waits until its view model reports
        // isModerator for the new user.
        signIn("moderador@dalbenia.test", "Mario")
        waitUntil { vm.state.value.isModerator }
        compose.onNodeWithContentDescription("Escanear check-in").performClick()
        waitFor("Ingreso registrado")
        waitFor("Ana Prueba")
        // the same QR again after the cooldown: already checked in
        waitFor("Ya ingresó", step = Duration.ofMillis(500))
    }

    /**
     * Encodes text as a 300 by 300 QR matrix and paints set modules black and the rest white. The
     * image is saved as a PNG in the folder FolderCamera reads.
     */
    private fun writeQr(text: String, file: File) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
        }
        ImageIO.write(image, "png", file)
    }
}
