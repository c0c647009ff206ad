package com.dalbenia.mobile.domain.repository

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.auth.SessionEndReason
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.model.User
import kotlinx.coroutines.flow.Flow

/**
 * Authentication contract.
 *
 * Login (credentials + OAuth), email verification and registration, logout, the
 * restored session, and the `sessionEnded` signal. Every fallible operation returns
 * an [AppResult].
 */
interface AuthRepository {

    /**
     * Signs in with an email and password.
     */
    suspend fun login(email: String, password: String): AppResult<AuthSession, AppError>

    /**
     * Signs in with an OAuth ID token.
     */
    suspend fun oauthLogin(idToken: String): AppResult<AuthSession, AppError>

    /**
     * Confirms an emailed code, yielding a session on success.
     */
    suspend fun verifyEmail(verificationId: String, code: String): AppResult<AuthSession, AppError>

    /**
     * Re-sends the verification code for [verificationId].
     */
    suspend fun resendOtp(verificationId: String): AppResult<Unit, AppError>

    /**
     * Checks an email for sign-up.
     */
    suspend fun checkEmail(email: String): AppResult<EmailCheckResult, AppError>

    /**
     * Completes registration with the given [input].
     */
    suspend fun register(input: RegisterInput): AppResult<RegisterResult, AppError>

    /**
     * Ends the current session.
     */
    suspend fun logout(): AppResult<Unit, AppError>

    /** Refreshes the session tokens. */
    suspend fun refresh(): AppResult<Unit, AppError>

    /** Reads the current server profile. */
    suspend fun fetchMe(): AppResult<User, AppError>

    /**
     * Changes the user's display name.
     */
    suspend fun changeUsername(username: String): AppResult<Unit, AppError>

    /**
     * Changes the user's password.
     */
    suspend fun changePassword(oldPassword: String, newPassword: String): AppResult<Unit, AppError>

    /** Whether a session is held. */
    val isAuthenticated: Flow<Boolean>

    /** The current user, or null signed out. */
    val currentUser: Flow<User?>

    /**
     * The reason a held session ended, or null.
     */
    val sessionEnded: Flow<SessionEndReason?>

    /** Whether the server ended the held session (see [sessionEnded]): the app then logs out. */
    fun isUserLoggedOut(): Flow<Boolean>

    /**
     * Re-checks the current session.
     */
    suspend fun revalidateSession()

    /**
     * Records that the user finished the onboarding.
     */
    suspend fun markOnboardingCompleted()

    /**
     * Loads the persisted session.
     */
    suspend fun restoreSession()

    /**
     * Sends the password-reset challenge and returns the `verificationId` the confirm
     * step requires.
     */
    suspend fun requestPasswordReset(email: String): AppResult<String, AppError>

    /**
     * Completes the reset with [code] and [newPassword]; [firstName]/[lastName] are optional.
     */
    suspend fun confirmPasswordReset(
        verificationId: String,
        code: String,
        newPassword: String,
        firstName: String = "",
        lastName: String = "",
    ): AppResult<Unit, AppError>
}
