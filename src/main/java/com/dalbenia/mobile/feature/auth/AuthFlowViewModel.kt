/*
 * Drives a multi-step sign-in flow: email check, then login, registration, OTP verification,
 * password recovery, or Google sign-in. Every change lands in one immutable AuthFlowUiState held
 * in a StateFlow, while toasts go out as one-shot side effects through a buffered channel. Server
 * calls go through runMutation, which sets the pending flag and the aurora mood and then hands
 * results to per-intent success and validation callbacks, with handleError as the fallback. The
 * email found by submitEmail is needed by every later submit step, and the verification ids it and
 * the reset requests store are needed by the OTP steps. Two jobs run beside the state: a 3-second
 * timer that clears the error mood and a 60-second resend countdown.
 */
package com.dalbenia.mobile.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.designsystem.components.AuroraMood
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.EmailCheckResult
import com.dalbenia.mobile.domain.repository.RegisterInput
import com.dalbenia.mobile.feature.auth.state.AuthFlowUiState
import com.dalbenia.mobile.feature.auth.state.AuthIntent
import com.dalbenia.mobile.feature.auth.state.AuthSideEffect
import com.dalbenia.mobile.feature.auth.state.AuthStep
import com.dalbenia.mobile.feature.auth.state.LoginFormState
import com.dalbenia.mobile.feature.auth.state.RegisterField
import com.dalbenia.mobile.feature.auth.state.RegisterFormState
import com.dalbenia.mobile.feature.auth.state.VerificationMethod
import com.dalbenia.mobile.feature.auth.validation.EmailValidation
import com.dalbenia.mobile.feature.auth.validation.NameValidation
import com.dalbenia.mobile.feature.auth.validation.OtpValidation
import com.dalbenia.mobile.feature.auth.validation.PasswordValidation
import com.dalbenia.mobile.feature.auth.validation.Validated
import com.dalbenia.mobile.feature.auth.validation.errorsOrEmpty
import com.dalbenia.mobile.feature.auth.validation.valueOrNull

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

/**
 * Flujo de autenticación:
 * CheckEmail → Login | Register | Verify (OTP) → success.
 */
class AuthFlowViewModel(
    private val authRepository: AuthRepository,
    private val logger: KmpLogger,
) : ViewModel() {

    /**
     * Single source of truth for the screen. Every write goes through update, which retries its
     * lambda on concurrent changes, so those lambdas only copy state and have no side effects.
     * completeAuth is the one place that assigns value directly.
     */
    private val _uiState = MutableStateFlow(AuthFlowUiState())
    val uiState: StateFlow<AuthFlowUiState> = _uiState.asStateFlow()

    /**
     * Buffered, so trySend never suspends. If the buffer is full, trySend fails and that toast is
     * dropped. receiveAsFlow gives each effect to only one collector and does not replay it,
     * unlike uiState.
     */
    private val _sideEffects = Channel<AuthSideEffect>(Channel.BUFFERED)
    val sideEffects: Flow<AuthSideEffect> = _sideEffects.receiveAsFlow()

    /**
     * Holds the pending timer that turns the Error mood back to Default, so a new error can cancel
     * the old timer and restart the 3-second window.
     */
    private var auroraErrorClearJob: Job? = null

    /**
     * Single entry point from the UI. Most intents go to private handlers, while the two Google
     * intents are handled inline.
     */
    fun onIntent(intent: AuthIntent) {
        when (intent) {
            is AuthIntent.UpdateEmail -> updateEmail(intent.email)
            AuthIntent.SubmitEmail -> submitEmail()
            is AuthIntent.UpdateLoginPassword -> updateLoginPassword(intent.password)
            AuthIntent.SubmitLogin -> submitLogin()
            is AuthIntent.UpdateRegisterField -> updateRegisterField(intent.field, intent.value)
            is AuthIntent.TogglePasswordMode -> togglePasswordMode(intent.enabled)
            AuthIntent.SubmitRegister -> submitRegister()
            is AuthIntent.SelectVerificationMethod -> selectVerificationMethod(intent.method)
            AuthIntent.ConfirmVerificationMethod -> confirmVerificationMethod()
            is AuthIntent.UpdateOtpCode -> updateOtpCode(intent.code)
            AuthIntent.SubmitVerify -> submitVerify()
            AuthIntent.Resend -> resend()
            AuthIntent.GoToRecover -> goToRecover()
            AuthIntent.RequestPasswordReset -> requestPasswordReset()
            is AuthIntent.UpdateNewPassword -> updateNewPassword(intent.password, intent.confirm)
            AuthIntent.ConfirmPasswordReset -> confirmPasswordReset()
            is AuthIntent.GoogleSignInRequested -> {
                // Marks the Google button as loading before the call. runMutation clears
                // googleLoading on both success and failure, so no separate reset is needed here.
                _uiState.update { it.copy(googleLoading = true) }
                runMutation(
                    mutate = { authRepository.oauthLogin(intent.idToken) },
                    onSuccess = { completeAuth() },
                    onValidationErrors = { errors ->
                        _sideEffects.trySend(
                            AuthSideEffect.ShowToast(
                                errors.values.firstOrNull() ?: "No se pudo iniciar sesión con Google",
                            ),
                        )
                    },
                )
            }
            is AuthIntent.GoogleSignInFailed -> {
                // Sign-in failed on the client side, before any server call, so the pending flags
                // and mood are reset here by hand instead of by runMutation.
                _uiState.update {
                    it.copy(
                        isPending = false,
                        googleLoading = false,
                        auroraMood = AuroraMood.Default,
                    )
                }
                // A blank message from the sign-in layer falls back to a fixed hint that points
                // the user to email and password.
                _sideEffects.trySend(
                    AuthSideEffect.ShowToast(
                        intent.message.ifBlank {
                            "No pudimos con Google. Ingresa con tu correo y contraseña."
                        },
                    ),
                )
            }
            AuthIntent.Back -> goBack()
            AuthIntent.ClearAuroraError -> clearAuroraError()
        }
    }

    private fun updateEmail(email: String) {
        _uiState.update {
            it.copy(
                emailFormState = it.emailFormState.copy(
                    email = email.lowercase(),
                    errors = it.emailFormState.errors - "email",
                ),
            )
        }
    }

    /**
     * Reads the stored email, not a parameter, so it checks whatever the last UpdateEmail left in
     * state.
     */
    private fun submitEmail() {
        val email = _uiState.value.emailFormState.email
        when (val validation = EmailValidation.validate(email)) {
            is Validated.Invalid -> {
                // Local validation failure: errors are merged into the email form and no server
                // call is made.
                applyEmailErrors(validation.errors)
                triggerErrorMood()
                return
            }
            is Validated.Valid -> {
                // Only the value returned by validation is sent and stored in state.email. Login,
                // register and reset all return early while that field is null.
                runMutation(
                    mutate = { authRepository.checkEmail(validation.value) },
                    onSuccess = { result ->
                        _uiState.update { state ->
                            if (result.nextAction == EmailCheckResult.NextAction.OAuthOnly) {
                                // An account that exists only through OAuth goes to the Register
                                // step with settingPassword = true. Names returned by the server
                                // fill both the form and the prefill fields, and password fields
                                // and errors are emptied, so submitRegister later creates a
                                // password through the reset flow.
                                state.copy(
                                    step = AuthStep.Register,
                                    email = validation.value,
                                    registerFormState = state.registerFormState.copy(
                                        firstName = result.firstName,
                                        lastName = result.lastName,
                                        password = "",
                                        confirmPassword = "",
                                        errors = emptyMap(),
                                    ),
                                    settingPassword = true,
                                    prefillFirstName = result.firstName,
                                    prefillLastName = result.lastName,
                                )
                            } else {
                                // Every other next action maps straight to a step. VerifyEmail
                                // leads to the method picker, and the verificationId from the
                                // check is kept for the Verify step. settingPassword is cleared so
                                // a previous OAuth-only lookup does not leak into this path.
                                state.copy(
                                    step = when (result.nextAction) {
                                        EmailCheckResult.NextAction.Login -> AuthStep.Login
                                        EmailCheckResult.NextAction.Register -> AuthStep.Register
                                        EmailCheckResult.NextAction.VerifyEmail -> AuthStep.VerifyMethod
                                        EmailCheckResult.NextAction.OAuthOnly -> AuthStep.Recover
                                    },
                                    email = validation.value,
                                    verificationId = result.verificationId,
                                    settingPassword = false,
                                )
                            }
                        }
                    },
                    onValidationErrors = { errors -> applyEmailErrors(errors) },
                )
            }
        }
    }

    /**
     * Drops only the "password" error when the user types, keeping any other login errors.
     */
    private fun updateLoginPassword(password: String) {
        _uiState.update {
            it.copy(
                loginFormState = it.loginFormState.copy(
                    password = password,
                    errors = it.loginFormState.errors - "password",
                ),
            )
        }
    }

    private fun submitLogin() {
        // Returns without feedback when no email has been confirmed yet. email is set only by a
        // successful submitEmail.
        val email = _uiState.value.email ?: return
        val password = _uiState.value.loginFormState.password
        // A blank password is rejected locally, for example "   ", with a fixed message and the
        // error mood, before any request.
        if (password.isBlank()) {
            applyLoginErrors(mapOf("password" to "Ingresa tu contraseña"))
            triggerErrorMood()
            return
        }
        runMutation(
            mutate = { authRepository.login(email, password) },
            onSuccess = { completeAuth() },
            onValidationErrors = { errors -> applyLoginErrors(errors) },
        )
    }

    /**
     * Maps the field to the error key it owns, so editing one field clears only that field's
     * error.
     */
    private fun updateRegisterField(field: RegisterField, value: String) {
        val key = when (field) {
            RegisterField.FirstName -> "firstName"
            RegisterField.LastName -> "lastName"
            RegisterField.Password -> "password"
            RegisterField.ConfirmPassword -> "confirmPassword"
        }
        _uiState.update { state ->
            val form = state.registerFormState
            val updated = when (field) {
                RegisterField.FirstName -> form.copy(firstName = value)
                RegisterField.LastName -> form.copy(lastName = value)
                RegisterField.Password -> form.copy(password = value)
                RegisterField.ConfirmPassword -> form.copy(confirmPassword = value)
            }
            // Errors are taken from the form before the copy and minus the field's key, so other
            // fields keep their messages.
            state.copy(registerFormState = updated.copy(errors = form.errors - key))
        }
    }

    /**
     * Only stores the flag. Nothing in this class reads passwordMode.
     */
    private fun togglePasswordMode(enabled: Boolean) {
        _uiState.update { it.copy(registerFormState = it.registerFormState.copy(passwordMode = enabled)) }
    }

    /**
     * Validates first name, last name and the password pair together, so the user sees all field
     * errors at once, not one per submit.
     */
    private fun submitRegister() {
        val email = _uiState.value.email ?: return
        val form = _uiState.value.registerFormState
        val firstNameValidation = NameValidation.validateFirst(form.firstName)
        val lastNameValidation = NameValidation.validateLast(form.lastName)

        // Errors are merged in order: first name, last name, then password. A later validator's
        // entry replaces an earlier one with the same key.
        val combinedErrors = buildMap {
            putAll(firstNameValidation.errorsOrEmpty())
            putAll(lastNameValidation.errorsOrEmpty())
            putAll(
                PasswordValidation.confirm(form.password, form.confirmPassword).errorsOrEmpty(),
            )
        }
        if (combinedErrors.isNotEmpty()) {
            applyRegisterErrors(combinedErrors)
            triggerErrorMood()
            return
        }

        // With no errors collected both validations should hold values. These elvis returns end
        // the submit without feedback if one does not.
        val firstName = firstNameValidation.valueOrNull() ?: return
        val lastName = lastNameValidation.valueOrNull() ?: return
        val password = form.password
        // Chooses between two server paths: OAuth-only accounts create their password through a
        // reset code, everyone else calls register.
        val settingPasswordFlow = _uiState.value.settingPassword

        if (settingPasswordFlow) {
            // Saves the validated names as prefill before the request. The RecoverVerify step
            // later sends them with the chosen password.
            _uiState.update {
                it.copy(
                    prefillFirstName = firstName,
                    prefillLastName = lastName,
                )
            }
            // The reset request's verification id is stored both as verificationId, used by
            // resend, and as resetVerificationId, used to confirm. The OTP form is emptied and the
            // resend countdown starts.
            runMutation(
                mutate = { authRepository.requestPasswordReset(email) },
                onSuccess = { verificationId ->
                    _uiState.update {
                        it.copy(
                            step = AuthStep.RecoverVerify,
                            verificationId = verificationId,
                            resetVerificationId = verificationId,
                            verifyFormState = it.verifyFormState.copy(
                                code = "",
                                errors = emptyMap(),
                            ),
                        )
                    }
                    startCooldown()
                },
                onValidationErrors = { errors ->
                    _sideEffects.trySend(
                        AuthSideEffect.ShowToast(errors.values.firstOrNull() ?: "Error"),
                    )
                },
            )
            // Prevents the normal register call from also running for an OAuth-only account.
            return
        }

        runMutation(
            mutate = {
                authRepository.register(
                    RegisterInput(
                        email = email,
                        password = password,
                        firstName = firstName,
                        lastName = lastName,
                    ),
                )
            },
            onSuccess = { result ->
                if (result.alreadyActive) {
                    // The server reports the account is already active, so the flow goes to Login
                    // with a toast instead of asking for a code.
                    _uiState.update { it.copy(step = AuthStep.Login) }
                    _sideEffects.trySend(
                        AuthSideEffect.ShowToast("Ya tienes una cuenta. Inicia sesión."),
                    )
                    return@runMutation
                }
                if (result.verificationId != null) {
                    // A new account must confirm its email. The Verify step uses this
                    // verificationId, and the old code and errors are cleared.
                    _uiState.update {
                        it.copy(
                            step = AuthStep.Verify,
                            verificationId = result.verificationId,
                            verifyFormState = it.verifyFormState.copy(code = "", errors = emptyMap()),
                        )
                    }
                    // The countdown starts when a code is sent, so resend is gated from the first
                    // code, not only after a resend.
                    startCooldown()
                } else {
                    // No verification id and not already active: the flow stays on Register and
                    // only shows a toast.
                    _sideEffects.trySend(
                        AuthSideEffect.ShowToast(
                            "No se pudo iniciar la verificación. Inténtalo de nuevo.",
                        ),
                    )
                }
            },
            onValidationErrors = { errors -> applyRegisterErrors(errors) },
        )
    }

    /**
     * Only records the choice. The method is not passed to any repository call here.
     */
    private fun selectVerificationMethod(method: VerificationMethod) {
        _uiState.update { it.copy(verificationMethod = method) }
    }

    /**
     * Moves to code entry without a server call. The verificationId from submitEmail is already in
     * state.
     */
    private fun confirmVerificationMethod() {
        _uiState.update { it.copy(step = AuthStep.Verify) }
    }

    /**
     * Keeps digits only, capped at six. For example, pasting "12a 34-567" gives "1234567", which
     * becomes "123456". Any code error is cleared.
     */
    private fun updateOtpCode(code: String) {
        val digits = code.filter(Char::isDigit).take(6)
        _uiState.update {
            it.copy(
                verifyFormState = it.verifyFormState.copy(
                    code = digits,
                    errors = it.verifyFormState.errors - "code",
                ),
            )
        }
    }

    /**
     * Takes one snapshot of state, so the step, ids and password used below all come from the same
     * moment.
     */
    private fun submitVerify() {
        val state = _uiState.value
        val code = state.verifyFormState.code
        when (val validation = OtpValidation.validate(code)) {
            is Validated.Invalid -> {
                // Local OTP validation failure stops here, before checking the step.
                applyVerifyErrors(validation.errors)
                triggerErrorMood()
                return
            }
            is Validated.Valid -> Unit
        }

        // The same Submit intent serves two steps. Verify confirms an email, and RecoverVerify
        // either creates a password or just moves on to the reset form. Other steps ignore it.
        when (state.step) {
            AuthStep.Verify -> {
                // Without a verification id there is nothing to confirm, so the submit ends
                // silently.
                val verificationId = state.verificationId ?: return
                runMutation(
                    mutate = { authRepository.verifyEmail(verificationId, code) },
                    onSuccess = { completeAuth() },
                    onValidationErrors = { errors -> applyVerifyErrors(errors) },
                )
            }
            // In password recovery the code is only checked by the server later, in
            // confirmPasswordReset, together with the new password.
            AuthStep.RecoverVerify -> {
                // The OAuth-only path confirms the code and sets the password from the register
                // form in one call. It then logs in with that password through onPasswordCreated.
                if (state.settingPassword) {
                    // Confirmar el código con la contraseña elegida en el registro.
                    val verificationId = state.resetVerificationId ?: return
                    val email = state.email ?: return
                    val password = state.registerFormState.password
                    runMutation(
                        mutate = {
                            authRepository.confirmPasswordReset(
                                verificationId = verificationId,
                                code = code,
                                newPassword = password,
                                firstName = state.prefillFirstName,
                                lastName = state.prefillLastName,
                            )
                        },
                        onSuccess = {
                            onPasswordCreated(email, password)
                        },
                        onValidationErrors = { errors -> applyVerifyErrors(errors) },
                        onError = { error -> handleOtpAlreadyUsed(error) },
                    )
                } else {
                    // Plain recovery: the entered code stays in verifyFormState and is sent later
                    // by confirmPasswordReset.
                    _uiState.update { it.copy(step = AuthStep.RecoverReset) }
                }
            }
            else -> Unit
        }
    }

    /**
     * Calls the repository directly instead of through runMutation, so there is no pending flag or
     * Loading mood. It does not check the countdown either.
     */
    private fun resend() {
        val verificationId = _uiState.value.verificationId ?: return
        viewModelScope.launch {
            when (val result = authRepository.resendOtp(verificationId)) {
                is AppResult.Success -> {
                    // A successful resend restarts the 60-second countdown.
                    startCooldown()
                    _sideEffects.trySend(AuthSideEffect.ShowToast("Código reenviado"))
                }
                is AppResult.Failure -> {
                    // Shows the error's own message and the error mood. handleError is not used,
                    // so nothing is logged here.
                    _sideEffects.trySend(AuthSideEffect.ShowToast(result.error.message))
                    triggerErrorMood()
                }
            }
        }
    }

    /**
     * Moves to recovery only. The reset request is sent later by RequestPasswordReset, using the
     * email already in state.
     */
    private fun goToRecover() {
        _uiState.update { it.copy(step = AuthStep.Recover) }
    }

    /**
     * Same success handling as the OAuth-only branch of submitRegister: both ids are stored, the
     * OTP form is cleared, and the countdown starts.
     */
    private fun requestPasswordReset() {
        val email = _uiState.value.email ?: return
        runMutation(
            mutate = { authRepository.requestPasswordReset(email) },
            onSuccess = { verificationId ->
                _uiState.update {
                    it.copy(
                        step = AuthStep.RecoverVerify,
                        verificationId = verificationId,
                        resetVerificationId = verificationId,
                        verifyFormState = it.verifyFormState.copy(code = "", errors = emptyMap()),
                    )
                }
                startCooldown()
            },
            onValidationErrors = { errors ->
                _sideEffects.trySend(
                    AuthSideEffect.ShowToast(errors.values.firstOrNull() ?: "Error"),
                )
            },
        )
    }

    /**
     * Both fields are replaced together, and both of their error keys are cleared, on every edit.
     */
    private fun updateNewPassword(password: String, confirm: String) {
        _uiState.update {
            it.copy(
                recoverResetFormState = it.recoverResetFormState.copy(
                    newPassword = password,
                    confirmPassword = confirm,
                    errors = it.recoverResetFormState.errors - "password" - "confirmPassword",
                ),
            )
        }
    }

    /**
     * Uses resetVerificationId, not verificationId. Without it, for example when this step is
     * reached without a reset request, the submit ends silently.
     */
    private fun confirmPasswordReset() {
        val state = _uiState.value
        val verificationId = state.resetVerificationId ?: return
        val code = state.verifyFormState.code
        val form = state.recoverResetFormState

        // The pair is validated locally first, and on failure the Invalid result's errors go to
        // the reset form.
        when (PasswordValidation.confirm(form.newPassword, form.confirmPassword)) {
            is Validated.Invalid -> {
                applyRecoverResetErrors(
                    (PasswordValidation.confirm(form.newPassword, form.confirmPassword)
                        as Validated.Invalid).errors,
                )
                triggerErrorMood()
                return
            }
            is Validated.Valid -> Unit
        }

        // The names are sent only on the OAuth-only path. Otherwise they are empty strings.
        runMutation(
            mutate = {
                authRepository.confirmPasswordReset(
                    verificationId = verificationId,
                    code = code,
                    newPassword = form.newPassword,
                    firstName = if (state.settingPassword) state.prefillFirstName else "",
                    lastName = if (state.settingPassword) state.prefillLastName else "",
                )
            },
            onSuccess = {
                _uiState.update { current ->
                    current.copy(
                        step = AuthStep.Login,
                        loginFormState = current.loginFormState.copy(password = "", errors = emptyMap()),
                        recoverResetFormState = current.recoverResetFormState.copy(
                            newPassword = "",
                            confirmPassword = "",
                            errors = emptyMap(),
                        ),
                        verifyFormState = current.verifyFormState.copy(code = "", errors = emptyMap()),
                        settingPassword = false,
                    )
                }
                _sideEffects.trySend(AuthSideEffect.ShowToast("Contraseña actualizada"))
            },
            onValidationErrors = { errors -> applyRecoverResetErrors(errors) },
            onError = { error -> handleOtpAlreadyUsed(error) },
        )
    }

    /**
     * Used as runMutation's onError. It returns true only for a Conflict with code
     * OTP_ALREADY_USED, which tells runMutation to skip handleError. Any other error returns false
     * and goes through the normal handling.
     */
    internal fun handleOtpAlreadyUsed(error: AppError): Boolean {
        if (error is AppError.Conflict && error.code == "OTP_ALREADY_USED") {
            // runMutation left the mood on Loading after the failure, so it is set back to Default
            // here along with the move to Login.
            _uiState.update {
                it.copy(
                    step = AuthStep.Login,
                    auroraMood = AuroraMood.Default,
                    loginFormState = it.loginFormState.copy(password = "", errors = emptyMap()),
                    settingPassword = false,
                )
            }
            _sideEffects.trySend(
                AuthSideEffect.ShowToast("Tu contraseña ya está lista. Inicia sesión."),
            )
            return true
        }
        return false
    }

    /**
     * Runs after the password is created on the OAuth-only path, and signs in with the same email
     * and password.
     */
    private fun onPasswordCreated(email: String, password: String) {
        viewModelScope.launch {
            when (val signIn = authRepository.login(email, password)) {
                is AppResult.Success -> completeAuth()
                is AppResult.Failure -> {
                    // If the automatic sign-in fails, the error is not shown. The user is sent to
                    // Login with a toast saying the password was created.
                    _uiState.update {
                        it.copy(
                            step = AuthStep.Login,
                            loginFormState = it.loginFormState.copy(password = "", errors = emptyMap()),
                            settingPassword = false,
                        )
                    }
                    _sideEffects.trySend(
                        AuthSideEffect.ShowToast("Contraseña creada. Inicia sesión."),
                    )
                }
            }
        }
    }

    /**
     * Each step maps to a fixed previous step, so Back on Email stays on Email.
     */
    private fun goBack() {
        _uiState.update { state ->
            val previous = when (state.step) {
                AuthStep.Email -> AuthStep.Email
                AuthStep.Login, AuthStep.Register, AuthStep.VerifyMethod -> AuthStep.Email
                AuthStep.Verify -> AuthStep.VerifyMethod
                AuthStep.Recover -> AuthStep.Login
                AuthStep.RecoverVerify -> AuthStep.Recover
                AuthStep.RecoverReset -> AuthStep.RecoverVerify
            }
            // Forms are reset only when Back actually moves into Email. The email form, stored
            // email and verification ids are kept.
            val resetState = previous != state.step && previous == AuthStep.Email
            if (resetState) {
                state.copy(
                    step = previous,
                    loginFormState = LoginFormState(),
                    registerFormState = RegisterFormState(),
                )
            } else {
                state.copy(step = previous)
            }
        }
    }

    /**
     * Only an Error mood is cleared, so Loading or Default is never overwritten.
     */
    private fun clearAuroraError() {
        _uiState.update {
            if (it.auroraMood == AuroraMood.Error) {
                it.copy(auroraMood = AuroraMood.Default)
            } else {
                it
            }
        }
    }

    /**
     * Every server call goes through here so that loading and the aurora mood follow one rule.
     * Before the call, loading is set and the mood becomes Loading. On success, loading and
     * googleLoading are cleared and the mood returns to Default before onSuccess runs. On
     * failure, only the flags are cleared and the mood is left for handleError to set.
     */
    private fun <T> runMutation(
        mutate: suspend () -> AppResult<T, AppError>,
        onSuccess: (T) -> Unit,
        onValidationErrors: (Map<String, String>) -> Unit,
        onError: ((AppError) -> Boolean)? = null,
    ) {
        // Runs in viewModelScope, so the call is cancelled when the ViewModel is cleared. Nothing
        // stops two mutations from running at once.
        viewModelScope.launch {
            _uiState.update {
                it.copy(isPending = true, auroraMood = AuroraMood.Loading)
            }
            // Suspends until the repository returns. A Failure is handled by the branch below, but
            // a thrown exception does not reach it.
            when (val result = mutate()) {
                is AppResult.Success -> {
                    _uiState.update { it.copy(isPending = false, googleLoading = false, auroraMood = AuroraMood.Default) }
                    onSuccess(result.data)
                }
                is AppResult.Failure -> {
                    // The Loading mood is left as is here. Either onError or handleError sets the
                    // final mood.
                    _uiState.update { it.copy(isPending = false, googleLoading = false) }
                    // If a custom handler claims the error, the standard toast, logging and error
                    // mood are all skipped.
                    if (onError?.invoke(result.error) == true) {
                        return@launch
                    }
                    handleError(result.error, onValidationErrors)
                }
            }
        }
    }

    /**
     * Every error is logged at warn level, and every branch below ends in the error mood.
     */
    private fun handleError(error: AppError, onValidationErrors: (Map<String, String>) -> Unit) {
        logger.warn("Auth flow error: ${error::class.simpleName} — ${error.message}")
        when (error) {
            is AppError.Validation -> {
                // Field errors go to the form that made the call, through that caller's callback.
                // A Validation without field errors is shown as a toast.
                if (error.fieldErrors.isNotEmpty()) {
                    onValidationErrors(error.fieldErrors)
                } else {
                    _sideEffects.trySend(AuthSideEffect.ShowToast(error.message))
                }
                triggerErrorMood()
            }
            is AppError.Authentication -> {
                _sideEffects.trySend(AuthSideEffect.ShowToast(error.message))
                triggerErrorMood()
            }
            is AppError.Network -> {
                // Network errors always show a fixed message instead of the error's own text.
                _sideEffects.trySend(AuthSideEffect.ShowToast("Sin conexión. Inténtalo de nuevo."))
                triggerErrorMood()
            }
            else -> {
                _sideEffects.trySend(AuthSideEffect.ShowToast(error.message))
                triggerErrorMood()
            }
        }
    }

    /**
     * Cancels the previous clear timer, so a new error restarts the full 3 seconds.
     */
    private fun triggerErrorMood() {
        auroraErrorClearJob?.cancel()
        _uiState.update { it.copy(auroraMood = AuroraMood.Error) }
        auroraErrorClearJob = viewModelScope.launch {
            delay(3_000)
            _uiState.update {
                // Checks the mood again after the delay, so a Loading mood set in the meantime is
                // not replaced.
                if (it.auroraMood == AuroraMood.Error) {
                    it.copy(auroraMood = AuroraMood.Default)
                } else {
                    it
                }
            }
        }
    }

    /**
     * Replaces the whole state with defaults, clearing email, step, ids and all forms. No side
     * effect is sent.
     */
    private fun completeAuth() {
        _uiState.value = AuthFlowUiState()
    }

    /**
     * Merges new errors into the old ones. A repeated key takes the new message, and other keys
     * stay.
     */
    internal fun applyEmailErrors(errors: Map<String, String>) {
        _uiState.update {
            it.copy(emailFormState = it.emailFormState.copy(errors = it.emailFormState.errors + errors))
        }
    }

    internal fun applyLoginErrors(errors: Map<String, String>) {
        _uiState.update {
            it.copy(loginFormState = it.loginFormState.copy(errors = it.loginFormState.errors + errors))
        }
    }

    internal fun applyRegisterErrors(errors: Map<String, String>) {
        _uiState.update {
            it.copy(registerFormState = it.registerFormState.copy(errors = it.registerFormState.errors + errors))
        }
    }

    internal fun applyVerifyErrors(errors: Map<String, String>) {
        _uiState.update {
            it.copy(verifyFormState = it.verifyFormState.copy(errors = it.verifyFormState.errors + errors))
        }
    }

    internal fun applyRecoverResetErrors(errors: Map<String, String>) {
        _uiState.update {
            it.copy(
                recoverResetFormState = it.recoverResetFormState.copy(
                    errors = it.recoverResetFormState.errors + errors,
                ),
            )
        }
    }

    /**
     * Holds the running countdown, so each startCooldown cancels the previous one instead of
     * running two at once.
     */
    private var cooldownTickJob: Job? = null

    private fun startCooldown() {
        cooldownTickJob?.cancel()
        cooldownTickJob = viewModelScope.launch {
            // The countdown always restarts at 60 seconds, even if an earlier one was still
            // running.
            _uiState.update { it.copy(resendCooldownSeconds = 60) }
            // Counts down by one each second and never below zero: 60 → 59 → … → 0, about 60
            // seconds in all.
            while (_uiState.value.resendCooldownSeconds > 0) {
                delay(1_000)
                _uiState.update {
                    it.copy(resendCooldownSeconds = (it.resendCooldownSeconds - 1).coerceAtLeast(0))
                }
                if (_uiState.value.resendCooldownSeconds <= 0) break
            }
            // Ensures the final value is zero when the loop ends.
            _uiState.update { it.copy(resendCooldownSeconds = 0) }
        }
    }
}
