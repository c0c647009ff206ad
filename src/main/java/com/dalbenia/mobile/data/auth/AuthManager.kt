package com.dalbenia.mobile.data.auth

import com.dalbenia.mobile.domain.auth.SessionEndReason
import com.dalbenia.mobile.domain.auth.SessionInvalidator
import com.dalbenia.mobile.domain.model.User
import com.dalbenia.mobile.domain.repository.TokenStorage
import com.dalbenia.mobile.network.api.AttendeeTokenProvider
import com.dalbenia.mobile.network.plugin.BearerCacheCleaner
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.serialization.json.Json

/**
 * Single source of truth for the current session.
 *
 * Flow overview:
 *  1. [bootstrapFromCache]:
 *     - If [TokenStorage.isAuthenticated] reports a session, [authState] flips
 *       to Authenticated and [currentUser] is re-populated from a cached
 *       snapshot (if present).
 *     - No network calls happen here.
 *  2. [onLoginSuccess] persists tokens, updates [currentUser] and [authState].
 *  3. [onUserRefreshed] updates [currentUser] and refreshes the cached snapshot.
 *  4. [onLogout] wipes tokens, the user snapshot, and the in-memory caches.
 *
 * [tokenStorage] failures are swallowed and non-fatal.
 */
class AuthManager(
    private val tokenStorage: TokenStorage,
    private val attendeeTokenProvider: AttendeeTokenProvider,
    private val bearerCacheCleaner: BearerCacheCleaner? = null,
) : SessionInvalidator {

    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()

    /**
     * Stays Unknown until bootstrapFromCache, a successful login or a logout sets it.
     */
    private val _authState = MutableStateFlow(AuthState.Unknown)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    // Buffered channel: trySend only drops a reason when the buffer is full.
    private val _sessionEnded =
        Channel<SessionEndReason>(Channel.BUFFERED)
    val sessionEnded: Flow<SessionEndReason> = _sessionEnded.receiveAsFlow()

    /**
     * Unknown keys are skipped, so a snapshot carrying extra fields still decodes.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun bootstrapFromCache() {
        val hasSession = tokenStorage.isAuthenticated()
        // currentUser is left untouched here; it is only cleared by onLogout.
        if (!hasSession) {
            _authState.value = AuthState.Unauthenticated
            return
        }
        _authState.value = AuthState.Authenticated

        val cached = tokenStorage.getUser()
            ?.let { raw -> runCatching { json.decodeFromString(UserSnapshot.serializer(), raw).toUser() }.getOrNull() }
        _currentUser.value = cached
    }

    suspend fun onLoginSuccess(user: User, accessToken: String, refreshToken: String) {
        // A fresh authentication invalidates any leftover attendee token —
        // force a re-split from the new access token.
        runCatching { attendeeTokenProvider.reset() }
        // A failed write is ignored; the refresh-token check below decides
        // whether the session gets set up.
        runCatching { tokenStorage.saveTokens(accessToken = accessToken, refreshToken = refreshToken) }
        // Wipe cached Bearers — they were cached against whatever access
        // token was active pre-login. Without this, the next call could
        // reuse a stale attendee token instead of the one for the new
        // access token.
        runCatching { bearerCacheCleaner?.clear() }
        // Reads back storage rather than trusting the arguments. If saveTokens failed and no
        // refresh token is stored, the user is neither persisted nor published, and authState
        // keeps its previous value.
        if (tokenStorage.getRefreshToken() == null) return
        persistUser(user)
        _currentUser.value = user
        _authState.value = AuthState.Authenticated
    }

    suspend fun onUserRefreshed(user: User) {
        // Ignore refreshes that resolve after a logout; otherwise an
        // in-flight refresh would repopulate _currentUser and mask
        // the logged-out state.
        if (_authState.value == AuthState.Unauthenticated) return
        persistUser(user)
        _currentUser.value = user
    }

    /**
     * Flip the cached user's [User.onboardingCompleted] flag to true and
     * persist. Idempotent — safe to call on an already-completed user.
     */
    suspend fun markOnboardingCompleted() {
        // Without a loaded user there is nothing to update.
        val current = _currentUser.value ?: return
        if (current.onboardingCompleted) return
        // Routed through onUserRefreshed, so nothing is written once the user has logged out.
        onUserRefreshed(current.copy(onboardingCompleted = true))
    }

    private suspend fun persistUser(user: User) {
        runCatching {
            tokenStorage.saveUser(json.encodeToString(UserSnapshot.serializer(), user.toSnapshot()))
        }
    }

    suspend fun onLogout() {
        // State is cleared before any storage call, so a refresh that resolves while clear() is
        // suspended or failing already sees Unauthenticated.
        _currentUser.value = null
        _authState.value = AuthState.Unauthenticated
        runCatching { tokenStorage.clear() }
        // Drop attendee token so the next sign-in re-splits from the fresh
        // access token instead of reusing a now-invalidated one.
        runCatching { attendeeTokenProvider.reset() }
        // Drop every cached Bearers so the next authenticated request re-reads
        // from tokenStorage, instead of reusing an in-memory token that the
        // tokenStorage.clear() above has just wiped.
        runCatching { bearerCacheCleaner?.clear() }
    }

    /**
     * Tears the local session down and emits [reason] on [sessionEnded].
     */
    override suspend fun invalidateSession(reason: SessionEndReason) {
        // Every step in onLogout swallows its own failure, so the reason is always offered to the
        // channel.
        onLogout()
        // Non-blocking trySend — if the channel buffer is full, the reason
        // is dropped and the local session is still torn down correctly.
        _sessionEnded.trySend(reason)
    }

    enum class AuthState { Unknown, Authenticated, Unauthenticated }
}
