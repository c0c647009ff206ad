/*
 * Asks the API about an email and turns the action type in the response metadata into an
 * EmailCheckResult, which tells the caller to register, verify the email, use OAuth or log in.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.repository.EmailCheckResult

internal suspend fun AuthRepositoryImpl.checkEmailRequest(email: String): EmailCheckResult {
    val response = api.checkEmail(email)
    val action = response.metadata?.action
    // A null metadata or action gives a null type, which lands in the else branch and means Login.
    // Only "register" reports exists as false, and only "oauth_only" fills the names and
    // providers.
    return when (action?.type) {
        "register" -> EmailCheckResult(
            exists = false,
            verificationId = null,
            nextAction = EmailCheckResult.NextAction.Register,
        )

        "verify_otp" -> EmailCheckResult(
            exists = true,
            verificationId = action.field("verificationId"),
            nextAction = EmailCheckResult.NextAction.VerifyEmail,
        )

        "oauth_only" -> EmailCheckResult(
            exists = true,
            verificationId = null,
            nextAction = EmailCheckResult.NextAction.OAuthOnly,
            firstName = action.field("firstName").orEmpty(),
            lastName = action.field("lastName").orEmpty(),
            providers = action.fieldList("providers"),
        )

        // Any other or missing action type means the account can log in normally
        else -> EmailCheckResult(
            exists = true,
            verificationId = null,
            nextAction = EmailCheckResult.NextAction.Login,
        )
    }
}
