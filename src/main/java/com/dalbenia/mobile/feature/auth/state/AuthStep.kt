package com.dalbenia.mobile.feature.auth.state

import kotlinx.serialization.Serializable

/**
 * Typed auth step. A sealed hierarchy keeps the flow exhaustive in `when`
 * expressions and serializable.
 */
@Serializable
sealed interface AuthStep {
    /** Email entry step. */
    @Serializable
    data object Email : AuthStep

    /** Password entry step. */
    @Serializable
    data object Login : AuthStep

    /** Registration step. */
    @Serializable
    data object Register : AuthStep

    /** Code verification step. */
    @Serializable
    data object Verify : AuthStep

    /** Verification method step. */
    @Serializable
    data object VerifyMethod : AuthStep

    /** Recovery request step. */
    @Serializable
    data object Recover : AuthStep

    /** Recovery code verification step. */
    @Serializable
    data object RecoverVerify : AuthStep

    /** Password reset step of the recovery flow. */
    @Serializable
    data object RecoverReset : AuthStep
}
