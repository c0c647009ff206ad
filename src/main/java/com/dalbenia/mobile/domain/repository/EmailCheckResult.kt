/*
 * Describes an email check's outcome; names and providers default to empty when absent.
 */
package com.dalbenia.mobile.domain.repository

data class EmailCheckResult(
    val exists: Boolean,
    val verificationId: String?,
    val nextAction: NextAction,
    val firstName: String = "",
    val lastName: String = "",
    val providers: List<String> = emptyList()
) {
    /**
     * The four steps that can follow the check.
     */
    enum class NextAction { Login, Register, VerifyEmail, OAuthOnly }
}
