/*
 * Implements the authentication repository by calling the auth API on Dispatchers.Default and
 * turning every outcome into an AppResult, while AuthManager holds the session state. Login, OAuth
 * login and email verification pass the returned user and tokens to AuthManager, fetchMe pushes
 * the refreshed user into it, and logout clears it. restoreSession and revalidateSession both go
 * through fetchMe and end the session only on authorization or not-found errors. Exceptions from
 * network calls are mapped by toAppError, which rethrows cancellation. The internal DTO helpers
 * read session tokens and loose JSON fields from responses.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.data.auth.AuthManager
import com.dalbenia.mobile.data.mapper.toDomain
import com.dalbenia.mobile.domain.auth.SessionEndReason
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.model.User
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.AuthSession
import com.dalbenia.mobile.domain.repository.EmailCheckResult
import com.dalbenia.mobile.domain.repository.RegisterInput
import com.dalbenia.mobile.domain.repository.RegisterResult
import com.dalbenia.mobile.network.NetworkException
import com.dalbenia.mobile.network.api.AuthApi
import com.dalbenia.mobile.network.dto.ApiActionDto
import com.dalbenia.mobile.network.dto.ChangePasswordRequestDto
import com.dalbenia.mobile.network.dto.ChangeUsernameRequestDto
import com.dalbenia.mobile.network.dto.LoginRequestDto
import com.dalbenia.mobile.network.dto.RegisterRequestDto
import com.dalbenia.mobile.network.dto.ResendOtpRequestDto
import com.dalbenia.mobile.network.dto.UserWithTokenDto
import com.dalbenia.mobile.network.dto.VerifyEmailRequestDto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * [AuthRepository] backed by [AuthApi], with session state kept in [AuthManager].
 */
class AuthRepositoryImpl(
    internal val api: AuthApi,
    private val authManager: AuthManager,
) : AuthRepository {

    /**
     * Passed straight through from AuthManager, so this repository keeps no copy of the user.
     */
    override val currentUser: Flow<User?> = authManager.currentUser
    /**
     * Only the Authenticated state maps to true; every other AuthManager state reads as false.
     */
    override val isAuthenticated: Flow<Boolean> = authManager.authState.map {
        it == AuthManager.AuthState.Authenticated
    }
    /** Set once a held session has ended on the server's word (as [sessionEnded] delivers it). */
    private val loggedOutByServer = MutableStateFlow(false)

    /**
     * onEach runs per collector, so the flag flips only while something collects this flow; the
     * shown code never sets it back to false.
     */
    override val sessionEnded: Flow<SessionEndReason?> =
        authManager.sessionEnded.onEach { loggedOutByServer.value = true }

    override fun isUserLoggedOut(): Flow<Boolean> = loggedOutByServer

    /**
     * The cache is loaded first so the two checks below see restored state; a network fetch
     * happens only when the cached session is authenticated but holds no user.
     */
    override suspend fun restoreSession() {
        authManager.bootstrapFromCache()
        if (authManager.authState.value != AuthManager.AuthState.Authenticated) return
        if (authManager.currentUser.value != null) return
        fetchMe().invalidateIfTerminal()
    }

    /**
     * Unlike restoreSession, this always makes one fetch first; in the worst case that is 5 calls
     * spread over about 6 seconds of delays.
     */
    override suspend fun revalidateSession() {
        if (authManager.authState.value != AuthManager.AuthState.Authenticated) return
        fetchMe().invalidateIfTerminal()
        // Retry up to 4 times while the user is still unknown and the session stays authenticated.
        repeat(4) {
            // Stops as soon as a user is known or the session has ended, for example after
            // invalidateIfTerminal revoked it.
            if (authManager.currentUser.value != null) return
            if (authManager.authState.value != AuthManager.AuthState.Authenticated) return
            delay(1500)
            fetchMe().invalidateIfTerminal()
        }
    }

    /**
     * Authorization and not-found errors end the session; any other error
     * (e.g. network) keeps the authenticated state.
     */
    private suspend fun AppResult<User, AppError>.invalidateIfTerminal() {
        // A Success changes nothing; both terminal error kinds end the session with the same
        // RefreshRevoked reason.
        if (this is AppResult.Failure) {
            when (error) {
                is AppError.Authorization, is AppError.NotFound ->
                    authManager.invalidateSession(SessionEndReason.RefreshRevoked)
                else -> Unit
            }
        }
    }

    // ── Registration funnel ──────────────────────────────────────────────────────

    override suspend fun checkEmail(email: String): AppResult<EmailCheckResult, AppError> =
        runCatching {
            // runCatching catches any throwable from the request, and toAppError converts it into
            // the Failure branch.
            withContext(Dispatchers.Default) { checkEmailRequest(email) }
        }.map { AppResult.Success(it) }
            .getOrElse { AppResult.Failure(it.toAppError()) }

    override suspend fun register(input: RegisterInput): AppResult<RegisterResult, AppError> =
        runCatching {
            // The helper receives this repository as well as the input, so it can reach api and
            // the internal DTO helpers.
            withContext(Dispatchers.Default) { RegisterNetworkResult(input, this@AuthRepositoryImpl).invoke() }
        }.map { AppResult.Success(it) }
            .getOrElse { AppResult.Failure(it.toAppError()) }

    override suspend fun verifyEmail(verificationId: String, code: String): AppResult<AuthSession, AppError> =
        runCatching {
            withContext(Dispatchers.Default) {
                // Result.map does not catch, so an exception thrown by onLoginSuccess below
                // propagates instead of becoming a Failure.
                VerifyEmailNetworkResult(this@AuthRepositoryImpl, verificationId, code).invoke()
            }
        }.map { session ->
            authManager.onLoginSuccess(session.user, session.accessToken, session.refreshToken)
            // The session is stored in AuthManager before the caller sees success.
            AppResult.Success(session)
        }.getOrElse { AppResult.Failure(it.toAppError()) }

    override suspend fun resendOtp(verificationId: String): AppResult<Unit, AppError> =
        runCatching {
            withContext(Dispatchers.Default) {
                api.resendOtp(ResendOtpRequestDto(verificationId))
            }
        }.map { AppResult.Success(Unit) }
            .getOrElse { AppResult.Failure(it.toAppError()) }

    // ── Login ────────────────────────────────────────────────────────────────────

    override suspend fun login(email: String, password: String): AppResult<AuthSession, AppError> =
        runCatching {
            // Same flow as verifyEmail: the session is saved in AuthManager, and only then wrapped
            // in Success.
            withContext(Dispatchers.Default) {
                loginRequest(email, password)
            }
        }.map { session ->
            authManager.onLoginSuccess(session.user, session.accessToken, session.refreshToken)
            session
        }.map { AppResult.Success(it) }
            .getOrElse { AppResult.Failure(it.toAppError()) }

    override suspend fun oauthLogin(idToken: String): AppResult<AuthSession, AppError> =
        runCatching {
            withContext(Dispatchers.Default) {
                oauthLoginRequest(idToken)
            }
        }.map { session ->
            authManager.onLoginSuccess(session.user, session.accessToken, session.refreshToken)
            session
        }.map { AppResult.Success(it) }
            .getOrElse { AppResult.Failure(it.toAppError()) }

    override suspend fun refresh(): AppResult<Unit, AppError> {
        // No-op: always reports success.
        return AppResult.Success(Unit)
    }

    /**
     * onLogout runs whatever the server call returned, so the local session is cleared even when
     * the request fails; the returned result still reports that failure.
     */
    override suspend fun logout(): AppResult<Unit, AppError> {
        val result = runCatching {
            withContext(Dispatchers.Default) { api.logout() }
        }.map { AppResult.Success(Unit) }
            .getOrElse { AppResult.Failure(it.toAppError()) }
        authManager.onLogout()
        return result
    }

    // ── Session ──────────────────────────────────────────────────────────────────

    override suspend fun fetchMe(): AppResult<User, AppError> =
        runCatching {
            // A successful fetch updates AuthManager through onUserRefreshed, which is the user
            // that revalidateSession's loop checks for.
            withContext(Dispatchers.Default) { fetchMeRequest() }
        }.map { user ->
            authManager.onUserRefreshed(user)
            user
        }.map { AppResult.Success(it) }
            .getOrElse { AppResult.Failure(it.toAppError()) }

    override suspend fun markOnboardingCompleted() {
        authManager.markOnboardingCompleted()
    }

    // ── Password reset ───────────────────────────────────────────────────────────

    override suspend fun requestPasswordReset(email: String): AppResult<String, AppError> =
        runCatching {
            withContext(Dispatchers.Default) {
                RequestPasswordResetNetworkResult(this@AuthRepositoryImpl, email).invoke()
            }
        }.map { AppResult.Success(it) }
            .getOrElse { AppResult.Failure(it.toAppError()) }

    override suspend fun confirmPasswordReset(
        verificationId: String,
        code: String,
        newPassword: String,
        firstName: String,
        lastName: String,
    ): AppResult<Unit, AppError> =
        runCatching {
            withContext(Dispatchers.Default) {
                // The API response is discarded; success is reported as Unit.
                confirmPasswordResetRequest(verificationId, code, newPassword, firstName, lastName)
            }
        }.map { AppResult.Success(Unit) }
            .getOrElse { AppResult.Failure(it.toAppError()) }

    // ── Profile ──────────────────────────────────────────────────────────────────

    override suspend fun changePassword(oldPassword: String, newPassword: String): AppResult<Unit, AppError> =
        runCatching {
            withContext(Dispatchers.Default) {
                changePasswordRequest(oldPassword, newPassword)
            }
        }.map { AppResult.Success(Unit) }
            .getOrElse { AppResult.Failure(it.toAppError()) }

    override suspend fun changeUsername(username: String): AppResult<Unit, AppError> =
        runCatching {
            withContext(Dispatchers.Default) {
                api.changeUsername(ChangeUsernameRequestDto(username))
            }
        }.map { AppResult.Success(Unit) }
            .getOrElse { AppResult.Failure(it.toAppError()) }

    // ── Mapping helpers ──────────────────────────────────────────────────────────

    /**
     * Maps a failed network call to an [AppError]: a [NetworkException] keeps its own error,
     * cancellation is rethrown, and anything else becomes [AppError.Network] when its message
     * or class name looks network-related, otherwise [AppError.Unknown].
     */
    private fun Throwable.toAppError(): AppError {
        // Checks run in order, so a NetworkException keeps its own error even if its message
        // mentions a network word.
        if (this is NetworkException) return this.error
        // Rethrowing keeps coroutine cancellation from being reported as an ordinary Failure.
        if (this is CancellationException) throw this
        // Falls back from the message to the class simple name, then to a fixed text.
        val message = this.message ?: this::class.simpleName ?: "Unknown error"
        val simpleName = this::class.simpleName
        // Example: a SocketTimeoutException with message "Read timed out" misses every message
        // word ("timed out" is not "timeout") but matches "Socket", so it becomes Network. The
        // "IO" check is case-sensitive, so IllegalStateException (whose "io" is lowercase) does
        // not match.
        val isNetwork = message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            simpleName?.contains("Network", ignoreCase = true) == true ||
            simpleName?.contains("Socket", ignoreCase = true) == true ||
            simpleName?.contains("IO") == true
        return if (isNetwork) AppError.Network(message, this) else AppError.Unknown(message, this)
    }

    /**
     * A missing refreshToken throws IllegalStateException via error(). Inside the runCatching
     * blocks above, that message contains none of the network words, so it maps to
     * AppError.Unknown.
     */
    internal fun UserWithTokenDto.toAuthSession(): AuthSession = AuthSession(
        user         = user.toDomain(),
        accessToken  = accessToken,
        refreshToken = refreshToken
            ?: error("Mobile client must receive refreshToken in body — missing X-Client-Type header?"),
    )

    /**
     * Returns null when the DTO is null, its data is not a JSON object, the key is absent, or the
     * value is JSON null. A number comes back as its text, so 42 gives "42". A nested object or
     * array makes jsonPrimitive throw.
     */
    internal fun ApiActionDto?.field(key: String): String? =
        (this?.data as? JsonObject)?.get(key)?.jsonPrimitive?.contentOrNull

    /**
     * Returns an empty list when the key is missing or not an array. JSON null elements are
     * dropped, so ["a", null, "b"] gives ["a", "b"]. A nested object element makes jsonPrimitive
     * throw.
     */
    internal fun ApiActionDto?.fieldList(key: String): List<String> =
        ((this?.data as? JsonObject)?.get(key) as? JsonArray)
            ?.mapNotNull { it.jsonPrimitive.contentOrNull }
            ?: emptyList()
}
