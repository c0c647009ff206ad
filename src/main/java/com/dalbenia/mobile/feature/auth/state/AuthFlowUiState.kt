package com.dalbenia.mobile.feature.auth.state

import com.dalbenia.mobile.designsystem.components.AuroraMood

/**
 * Aggregated UI state for the auth feature.
 *
 * [step] is the current step of the auth flow.
 */
data class AuthFlowUiState(
    val step: AuthStep = AuthStep.Email,
    val email: String? = null,
    val verificationId: String? = null,
    val maskedEmail: String? = null,
    val resetVerificationId: String? = null,
    val verificationMethod: VerificationMethod = VerificationMethod.Otp,
    val emailFormState: EmailFormState = EmailFormState(),
    val loginFormState: LoginFormState = LoginFormState(),
    val registerFormState: RegisterFormState = RegisterFormState(),
    val verifyFormState: VerifyFormState = VerifyFormState(),
    val recoverResetFormState: RecoverResetFormState = RecoverResetFormState(),
    val resendCooldownSeconds: Int = 0,
    val settingPassword: Boolean = false,
    val prefillFirstName: String = "",
    val prefillLastName: String = "",
    val isPending: Boolean = false,
    val googleLoading: Boolean = false,
    val auroraMood: AuroraMood = AuroraMood.Default,
)
