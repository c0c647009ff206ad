/*
 * Drives AuthGraph's sign-in, sign-up, verification and password screens end to end. Each test
 * types into fields found through semantics, clicks buttons by their visible Spanish text, and
 * reads one-time codes from the stub server's outbox. At the end it checks which user AuthManager
 * holds. Koin, the stub server and the composed screen are all created anew before each test, so
 * every test starts on a fresh backend and dependency graph. Some tests first prepare accounts
 * directly through AuthRepository, and the UI then acts on those accounts.
 */
package com.dalbenia.mobile.feature.auth

import androidx.compose.ui.semantics.SemanticsProperties
import com.dalbenia.mobile.testing.appModulesAt
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.data.auth.AuthManager
import com.dalbenia.mobile.designsystem.DalbeniaTheme
import com.dalbenia.mobile.designsystem.components.AuroraMood
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.RegisterInput
import com.dalbenia.mobile.testing.ComposeHost
import com.dalbenia.stubs.StubServer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The auth jobs from AuthGraph, with the real view model, repository and HTTP client against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowScreenTest {
    /**
     * Order 0 makes ComposeHost the outer rule, set up before the compose rule and torn down after
     * it.
     */
    @get:Rule(order = 0)
    val host = ComposeHost()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private lateinit var stub: StubServer
    private lateinit var koin: Koin
    /**
     * Assigned during composition inside start, so it only holds a value after setContent has run;
     * it is the same instance the screen uses.
     */
    private lateinit var viewModel: AuthFlowViewModel
    /**
     * This is a getter, so each use looks the repository up again in the current Koin; it must not
     * be read before start.
     */
    private val auth get() = koin.get<AuthRepository>()

    @Before
    fun start() {
        stub = StubServer.start(port = 0)
        // Koin has to be running before setContent, because koinViewModel resolves the view model
        // from it during the first composition.
        koin = startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(appModulesAt(stub))
        }.koin
        compose.setContent {
            DalbeniaTheme {
                viewModel = koinViewModel() // the instance AuthFlowScreen gets
                AuthGraph(onAuthSuccess = {})
            }
        }
    }

    @After
    fun stop() {
        // stopKoin clears the global Koin context; without it, the next test's startKoin would
        // fail because a context is already running.
        stopKoin()
        stub.stop()
    }

    /**
     * Password fields carry the Password semantics key, and that is how texts and passwords split
     * the editable nodes. Indices follow semantics-tree order, so texts()[0] is the first
     * non-password field on screen.
     */
    private val isPassword = SemanticsMatcher.keyIsDefined(SemanticsProperties.Password)
    private fun texts() = compose.onAllNodes(hasSetTextAction() and !isPassword)
    private fun passwords() = compose.onAllNodes(hasSetTextAction() and isPassword)
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /**
     * Takes the most recent code mailed to that address; the !! fails the test at once if none was
     * sent.
     */
    private fun code(email: String) = stub.outbox.lastCodeFor(email)!!

    /**
     * substring = true lets a fragment match longer text, such as "Reenviar código en 60s" or a
     * sentence inside a message.
     */
    private fun waitFor(text: String) =
        waitUntil { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun enterEmail(email: String) {
        texts()[0].performTextInput(email)
        click("Continuar")
    }

    /** Waits for [done], letting the main looper run what the app's calls post back to it. */
    private fun waitUntil(done: () -> Boolean) = compose.waitUntil(30_000) { compose.waitForIdle(); done() }

    private fun signedInEmail(): String? {
        // Waits until a user is present, then reads it again; the caller compares the email.
        waitUntil { koin.get<AuthManager>().currentUser.value != null }
        return koin.get<AuthManager>().currentUser.value?.email
    }

    /** An account with a password, made through the repository and signed out again. */
    private fun existingAccount(email: String) = runBlocking {
        val id = (auth.register(RegisterInput(email, "secreta123", "Rosa", "Pérez")) as AppResult.Success).data.verificationId!!
        auth.verifyEmail(id, code(email))
        auth.logout()
    }

    @Test
    fun signUpWithTheEmailedCodeAndItsResendCooldown() {
        enterEmail("luis@example.com")
        waitFor("Crear cuenta")
        texts()[0].performTextInput("Luis")
        texts()[0].performImeAction() // Next goes on to the last name
        texts()[1].assertIsFocused()
        texts()[1].performTextInput("Rojas")
        passwords()[0].performTextInput("secreta123")
        // Both password fields get the same value so the form can go on.
        passwords()[1].performTextInput("secreta123")
        click("Crear cuenta")
        waitFor("Reenviar código en 60s")
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS) // the view model's cooldown ticks on the main looper
        click("Reenviar código")
        // The outbox ends up with two mails: one from sign-up and one from the resend.
        waitUntil { stub.outbox.mails.size == 2 }
        // code() takes the last code, which is the resent one; typing it finishes verification
        // without any button press.
        texts()[0].performTextInput(code("luis@example.com"))
        assertEquals("luis@example.com", signedInEmail())
    }

    @Test
    fun verifyAnExistingUnverifiedAccount() {
        // The account is registered but never verified, so entering its email leads to the
        // verification choice instead of the login form.
        runBlocking { auth.register(RegisterInput("eva@example.com", "secreta123", "Eva", "Soto")) }
        enterEmail("eva@example.com")
        waitFor("¿Cómo quieres verificar?")
        click("Continuar")
        waitFor("Enviamos un código de 6 dígitos")
        texts()[0].performTextInput(code("eva@example.com"))
        assertEquals("eva@example.com", signedInEmail())
    }

    @Test
    fun logInAfterAWrongPasswordShowsTheServersMessage() {
        existingAccount("raul@example.com")
        enterEmail("raul@example.com")
        waitFor("Iniciar sesión")
        passwords()[0].performTextInput("equivocada1")
        click("Iniciar sesión")
        waitFor("Correo o contraseña incorrectos")
        // The field still holds the wrong password, so it is cleared before the right one is
        // typed.
        passwords()[0].performTextClearance()
        passwords()[0].performTextInput("secreta123")
        click("Iniciar sesión")
        assertEquals("raul@example.com", signedInEmail())
    }

    /** Login → "¿Olvidaste tu contraseña?" → code → RecoverReset with a new password. */
    private fun resetUpTo(email: String, newPassword: String): String {
        existingAccount(email)
        enterEmail(email)
        waitFor("¿Olvidaste tu contraseña?")
        click("¿Olvidaste tu contraseña?")
        waitFor("Enviar código")
        click("Enviar código")
        waitFor("Confirma con el código")
        val code = code(email)
        texts()[0].performTextInput(code)
        waitFor("Actualizar contraseña")
        passwords()[0].performTextInput(newPassword)
        passwords()[1].performTextInput(newPassword)
        return code
    }

    @Test
    fun resetAForgottenPasswordThenLogInWithIt() {
        resetUpTo("rosa@example.com", "nueva-clave-9")
        click("Actualizar contraseña")
        waitFor("Contraseña actualizada")
        // "Iniciar sesión" sits under that message for now: the keyboard's Done submits the login
        passwords()[0].performTextInput("nueva-clave-9")
        passwords()[0].performImeAction()
        assertEquals("rosa@example.com", signedInEmail())
    }

    @Test
    fun anAlreadyUsedResetCodeGoesToLogin() {
        val code = resetUpTo("teo@example.com", "nueva-clave-9")
        // the same code is spent first elsewhere, so the server answers 409 OTP_ALREADY_USED
        runBlocking { auth.confirmPasswordReset(viewModel.uiState.value.resetVerificationId!!, code, "otra-clave-77") }
        click("Actualizar contraseña")
        waitFor("Tu contraseña ya está lista. Inicia sesión.")
        compose.onNodeWithText("Iniciar sesión").assertExists()
        // the request is over: the aurora no longer shows it loading
        assertEquals(AuroraMood.Default, viewModel.uiState.value.auroraMood)
    }

    @Test
    fun createAPasswordForAGoogleOnlyAccount() {
        runBlocking { auth.oauthLogin(stub.google.issueIdToken()); auth.logout() }
        enterEmail("ana.google@example.com")
        waitFor("Crear contraseña")
        passwords()[0].performTextInput("clave-nueva-5")
        passwords()[1].performTextInput("clave-nueva-5")
        click("Crear contraseña")
        waitFor("Confirma con el código")
        texts()[0].performTextInput(code("ana.google@example.com"))
        assertEquals("ana.google@example.com", signedInEmail())
    }

    @Test
    fun continueWithGoogleSignsInThroughTheStandIn() {
        // No account is set up beforehand; the click alone ends with that user signed in.
        click("Continuar con Google")
        assertEquals("ana.google@example.com", signedInEmail())
    }

    @Test
    fun validationMessages() {
        click("Continuar")
        waitFor("El correo es obligatorio")
        texts()[0].performTextInput("no-es-un-correo")
        click("Continuar")
        waitFor("Email inválido")
        texts()[0].performTextClearance()
        enterEmail("nuevo@example.com")
        waitFor("Crear cuenta")
        // "A" and "B" have one letter each and "corta" has five, so all three fail their minimum
        // lengths.
        texts()[0].performTextInput("A")
        texts()[1].performTextInput("B")
        passwords()[0].performTextInput("corta")
        click("Crear cuenta")
        waitFor("Mínimo 8 caracteres")
        // the names are folded into their chip (marked with an error) while a password field has focus
        waitFor("Haz clic para completar los campos requeridos")
        click("A B")
        // Both name fields show the two-character error, so there are two matching nodes.
        compose.onAllNodesWithText("Mínimo 2 caracteres").assertCountEquals(2)
        // Appending gives "Ana" and "Bvo" and turns the password into "corta-larga" (11
        // characters), while the confirmation deliberately differs.
        texts()[0].performTextInput("na")
        texts()[1].performTextInput("vo")
        passwords()[0].performTextInput("-larga")
        passwords()[1].performTextInput("otra-cosa")
        click("Crear cuenta")
        waitFor("Las contraseñas no coinciden")
        passwords()[1].performTextClearance()
        passwords()[1].performTextInput("corta-larga")
        click("Crear cuenta")
        waitFor("Enviamos un código de 6 dígitos")
        // Only digits are kept, as the last assertion shows: "12ab" leaves "12", which is too
        // short, and the IME action submits it.
        texts()[0].performTextInput("12ab")
        texts()[0].performImeAction()
        // the boxes show the error in red; its message is the form's
        assertEquals("El código debe tener 6 dígitos", viewModel.uiState.value.verifyFormState.errors["code"])
        assertEquals("12", viewModel.uiState.value.verifyFormState.code)
    }
}
