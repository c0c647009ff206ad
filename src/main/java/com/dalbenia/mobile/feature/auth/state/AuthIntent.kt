/*
 * Defines the closed set of user actions for the authentication screens as a sealed interface, so
 * a Kotlin `when` over an AuthIntent can be exhaustive; actions that carry input are data classes
 * and parameterless ones are data objects.
 */
package com.dalbenia.mobile.feature.auth.state

sealed interface AuthIntent {
    data class TogglePasswordMode(val enabled: Boolean) : AuthIntent
    data class UpdateEmail(val email: String) : AuthIntent
    data class UpdateLoginPassword(val password: String) : AuthIntent
    data class UpdateRegisterField(val field: RegisterField, val value: String) : AuthIntent
    data class UpdateOtpCode(val code: String) : AuthIntent
    /**
     * Carries the new password and its confirmation together, so both values arrive in a single
     * intent.
     */
    data class UpdateNewPassword(val password: String, val confirm: String) : AuthIntent

    data object SubmitEmail : AuthIntent
    data object SubmitLogin : AuthIntent
    data object SubmitRegister : AuthIntent
    data object ConfirmVerificationMethod : AuthIntent
    data class SelectVerificationMethod(val method: VerificationMethod) : AuthIntent
    data object SubmitVerify : AuthIntent
    data object Resend : AuthIntent
    data object ConfirmPasswordReset : AuthIntent
    data object ClearAuroraError : AuthIntent
    data object GoToRecover : AuthIntent
    data object RequestPasswordReset : AuthIntent
    data object Back : AuthIntent

    /**
     * Google sign-in results arrive as intents too: success carries the ID token string, failure
     * carries a message.
     */
    data class GoogleSignInRequested(val idToken: String) : AuthIntent
    data class GoogleSignInFailed(val message: String) : AuthIntent
}
