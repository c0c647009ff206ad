package com.dalbenia.mobile.data

import androidx.test.core.app.ApplicationProvider
import com.dalbenia.mobile.testing.appModulesAt
import com.dalbenia.mobile.testing.signUp
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.data.auth.AuthManager
import com.dalbenia.mobile.domain.auth.SessionEndReason
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.GamificationRepository
import com.dalbenia.mobile.domain.repository.TokenStorage
import com.dalbenia.mobile.network.NetworkConfig
import com.dalbenia.mobile.network.plugin.clearBearerTokenCache
import com.dalbenia.stubs.StubServer
import com.dalbenia.stubs.StubSettings
import com.sun.net.httpserver.HttpServer
import io.ktor.client.HttpClient
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

/**
 * The auth calls through the app's own modules (platform, network, data) against the stand-in
 * backend, with the authenticated HttpClient made as appModule makes it.
 */
@RunWith(RobolectricTestRunner::class)
class AuthCallPathTest {
    private lateinit var stub: StubServer
    private lateinit var koin: Koin
    private val auth get() = koin.get<AuthRepository>()
    private val tokens get() = koin.get<TokenStorage>()

    @Before
    fun start() {
        // Access tokens live two seconds, so that a call can find its token expired.
        stub = StubServer.start(port = 0, settings = StubSettings(accessTokenSeconds = 2))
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

    /** Signs up (code from the stand-in's outbox) and returns the session's access token. */
    private fun signUp(email: String): String = koin.signUp(stub, email).accessToken

    @Test
    fun authenticatedCallCarriesTheBearerAndRefreshesAnExpiredOne() = runBlocking {
        val firstAccess = signUp("ana@example.com")
        assertEquals(firstAccess, tokens.getAccessToken())
        val firstRefresh = tokens.getRefreshToken()

        // auth/me answers 401 without the user's bearer: sent up front, it needs no refresh
        assertEquals("ana@example.com", (auth.fetchMe() as AppResult.Success).data.email)
        assertEquals(firstAccess, tokens.getAccessToken())

        Thread.sleep(2_200)
        val me = auth.fetchMe()
        assertEquals("ana@example.com", (me as AppResult.Success).data.email)
        // the 401 was answered by auth/refresh, whose rotated tokens were stored
        assertNotEquals(firstAccess, tokens.getAccessToken())
        assertNotEquals(firstRefresh, tokens.getRefreshToken())
        assertEquals(AuthManager.AuthState.Authenticated, koin.get<AuthManager>().authState.value)
    }

    @Test
    fun aRevokedRefreshTokenEndsTheSession() = runBlocking {
        signUp("luis@example.com")
        tokens.saveTokens("at_expired", "rt_revoked")
        koin.get<HttpClient>().clearBearerTokenCache()

        val me = auth.fetchMe()

        assertTrue((me as AppResult.Failure).error is AppError.Authentication)
        assertEquals(SessionEndReason.RefreshRevoked, withTimeout(5_000) { auth.sessionEnded.first() })
        assertEquals(AuthManager.AuthState.Unauthenticated, koin.get<AuthManager>().authState.value)
        assertNull(tokens.getRefreshToken())
    }

    @Test
    fun errorEnvelopesBecomeTypedAppErrors() = runBlocking {
        // 422 with details[] → Validation with the field's message
        val invalid = (auth.checkEmail("no-es-un-correo") as AppResult.Failure).error
        assertTrue(invalid is AppError.Validation)
        assertTrue((invalid as AppError.Validation).fieldErrors.containsKey("email"))
        // 404 → NotFound with the envelope's code
        val unknown = (auth.requestPasswordReset("nadie@example.com") as AppResult.Failure).error
        assertEquals("USER_NOT_FOUND", (unknown as AppError.NotFound).code)
    }

    @Test
    fun anAnswerTheAppCantReadIsNoLostConnection() = runBlocking {
        // a server that answers every call with 200 and a JSON array, no envelope
        val odd = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        odd.createContext("/") { exchange ->
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("[]".toByteArray()) }
        }
        odd.start()
        stopKoin()
        koin = startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(appModulesAt(stub, module { single { NetworkConfig(baseUrl = "http://127.0.0.1:${odd.address.port}/") } }))
        }.koin
        val games = koin.get<GamificationRepository>()
        assertTrue((auth.checkEmail("ana@example.com") as AppResult.Failure).error is AppError.Unknown)
        assertTrue((games.fetchMe() as AppResult.Failure).error is AppError.Unknown)
        // with the server gone, the same calls are a lost connection
        odd.stop(0)
        assertTrue((auth.checkEmail("ana@example.com") as AppResult.Failure).error is AppError.Network)
        assertTrue((games.fetchMe() as AppResult.Failure).error is AppError.Network)
    }
}
