/*
 * Renders the email, login and register fields of the sign-in flow from AuthFlowUiState, and sends
 * every user action upward as an AuthIntent through onIntent, so state only flows down and events
 * only flow up. While a Google sign-in is loading, only a loading social section is composed.
 * Otherwise one AnimatedContent swaps between the email/login fields and the register fields. A
 * primary button follows, whose label and submit intent both come from the step, and then a Google
 * section shown only on the email step. The register fields enter a password mode once either
 * password field gains focus, and a name summary chip then stands in for the name fields.
 */
package com.dalbenia.mobile.feature.auth.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.designsystem.components.DalbeniaPrimaryButton
import com.dalbenia.mobile.feature.auth.animations.AuthMotionTokens
import com.dalbenia.mobile.feature.auth.oauth.rememberGoogleSignIn
import com.dalbenia.mobile.feature.auth.state.AuthFlowUiState
import com.dalbenia.mobile.feature.auth.state.AuthIntent
import com.dalbenia.mobile.feature.auth.state.AuthStep
import com.dalbenia.mobile.feature.auth.state.RegisterField
import org.koin.compose.koinInject
import org.koin.core.qualifier.named

private const val SHOW_SOCIAL_AUTH = true

@Composable
fun AccessForm(
    step: AuthStep,
    state: AuthFlowUiState,
    onIntent: (AuthIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The string is resolved from Koin by this qualifier name, so it must be registered under
    // exactly that name.
    val webClientId = koinInject<String>(qualifier = named("googleWebClientId"))
    // Keyed on onIntent so these callbacks keep their identity across recompositions and
    // rememberGoogleSignIn is not handed a fresh lambda on each pass.
    val onGoogleSuccess = remember(onIntent) {
        { idToken: String -> onIntent(AuthIntent.GoogleSignInRequested(idToken)) }
    }
    val onGoogleFailure = remember(onIntent) {
        { message: String -> onIntent(AuthIntent.GoogleSignInFailed(message)) }
    }
    // Results come back only through the two callbacks, as GoogleSignInRequested with the token or
    // GoogleSignInFailed with the message; the returned value becomes the Google button's click
    // handler below.
    val signIn = rememberGoogleSignIn(
        webClientId = webClientId,
        onSuccess = onGoogleSuccess,
        onFailure = onGoogleFailure,
    )
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // While googleLoading is true, the fields, primary button and step animation are not
        // composed at all, and the social section gets a remembered no-op click so its lambda
        // stays the same across recompositions.
        if (state.googleLoading) {
            Spacer(Modifier.height(28.dp))
            SocialAuthSection(onGoogleClick = remember { {} }, loading = true, showDivider = false)
        } else {
            // The incoming content fades in only after a 150 ms delay, once the outgoing content
            // has finished its 150 ms fade-out, so the two never overlap. Meanwhile the size
            // animates over 300 ms, and clip = false stops content being cut off while the height
            // changes.
            AnimatedContent(
                targetState = step,
                modifier = Modifier.fillMaxWidth(),
                transitionSpec = {
                    (fadeIn(tween(150, delayMillis = 150, easing = AuthMotionTokens.easeOut))) togetherWith
                        (fadeOut(tween(150, delayMillis = 0, easing = AuthMotionTokens.easeOut))) using
                        SizeTransform(clip = false) { _, _ -> tween(300, delayMillis = 0, easing = AuthMotionTokens.easeOut) }
                },
                label = "access-fields",
                contentKey = { s ->
                    when (s) {
                        // Email and Login share one key, so moving Email→Login runs no crossfade;
                        // the same EmailLoginFields stays composed and its own AnimatedVisibility
                        // reveals the password field. Other steps are keyed by class name.
                        AuthStep.Email, AuthStep.Login -> "emailLogin"
                        AuthStep.Register -> "register"
                        else -> s::class.simpleName ?: "unknown"
                    }
                },
            ) { currentStep ->
                when (currentStep) {
                    // currentStep is the step this content was composed for, which during an exit
                    // animation can differ from the live step.
                    AuthStep.Email, AuthStep.Login ->
                        EmailLoginFields(currentStep, state, onIntent)

                    AuthStep.Register ->
                        RegisterFields(state, onIntent)

                    else -> Spacer(Modifier.height(0.dp))
                }
            }
            // The label comes from the live step. The AnimatedContent below crossfades only when
            // the string actually changes, e.g. "Continuar" becoming "Iniciar sesión" on
            // Email→Login.
            val buttonText = primaryButtonTextFor(step, state.settingPassword)
            // Keyed on step as well, so a button press always submits the intent matching the step
            // currently shown.
            val onSubmit = remember(onIntent, step) {
                { onIntent(submitIntentFor(step)) }
            }
            val onGoogleFullClick = signIn
            AnimatedContent(
                targetState = buttonText,
                transitionSpec = {
                    fadeIn(tween(150)) togetherWith fadeOut(tween(150))
                },
                label = "primary-button-text",
            ) { text ->
                DalbeniaPrimaryButton(
                    text = text,
                    onClick = onSubmit,
                    enabled = !state.isPending,
                    loading = state.isPending,
                )
            }

            // Social auth section is only shown on the email step
            AnimatedVisibility(
                visible = step == AuthStep.Email,
                enter = vEnter,
                exit = vExit,
            ) {
                SocialAuthSection(
                    onGoogleClick = onGoogleFullClick,
                )
            }
        }
    }
}

/**
 * The height expands over 300 ms while the fade-in runs from 100 ms to 250 ms, so the content
 * becomes visible once most of the space has opened.
 */
private val vEnter = expandVertically(
    animationSpec = tween(300, easing = AuthMotionTokens.easeInOut),
) + fadeIn(animationSpec = tween(150, delayMillis = 100, easing = AuthMotionTokens.easeOut))

/**
 * The content fades out within 150 ms while the height keeps shrinking until 300 ms, so it is gone
 * before the collapse ends.
 */
private val vExit = shrinkVertically(
    animationSpec = tween(300, easing = AuthMotionTokens.easeInOut),
) + fadeOut(animationSpec = tween(150, easing = AuthMotionTokens.easeOut))

/**
 * Steps other than these three get an empty label; settingPassword only matters on Register, where
 * true gives "Crear contraseña".
 */
private fun primaryButtonTextFor(step: AuthStep, settingPassword: Boolean = false): String =
    when (step) {
        AuthStep.Email    -> "Continuar"
        AuthStep.Login    -> "Iniciar sesión"
        AuthStep.Register -> if (settingPassword) "Crear contraseña" else "Crear cuenta"
        else -> ""
    }

/**
 * Any step outside the three form steps falls back to SubmitEmail.
 */
private fun submitIntentFor(step: AuthStep): AuthIntent =
    when (step) {
        AuthStep.Email    -> AuthIntent.SubmitEmail
        AuthStep.Login    -> AuthIntent.SubmitLogin
        AuthStep.Register -> AuthIntent.SubmitRegister
        else -> AuthIntent.SubmitEmail
    }

// ── Micro-components ───────────────────────────────────────────────────────────

@Composable
private fun EmailLoginFields(
    step: AuthStep,
    state: AuthFlowUiState,
    onIntent: (AuthIntent) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // One email field serves both Email and Login, so the typed address persists when the
        // password field appears; the clear button shows only on Login.
        FormInputField(
            value = state.emailFormState.email,
            onValueChange = remember(onIntent) { { onIntent(AuthIntent.UpdateEmail(it)) } },
            label = "Correo electrónico",
            error = state.emailFormState.errors["email"],
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Done,
            onImeAction = remember(onIntent, step) {
                {
                    // On Login the Done action does nothing here; login is submitted from the
                    // password field's own Done action.
                    if (step == AuthStep.Email) onIntent(AuthIntent.SubmitEmail)
                }
            },
            enabled = !state.isPending,
            showClearButton = step == AuthStep.Login,
        )
        // The password field slides in only on Login, using the same expand/fade pair as the other
        // reveals.
        AnimatedVisibility(
            visible = step == AuthStep.Login,
            enter = vEnter,
            exit = vExit,
        ) {
            PasswordField(
                value = state.loginFormState.password,
                onValueChange = remember(onIntent) {
                    {
                        v ->
                        onIntent(AuthIntent.UpdateLoginPassword(v))
                    }
                },
                label = "Contraseña",
                error = state.loginFormState.errors["password"],
                imeAction = ImeAction.Done,
                onImeAction = remember(onIntent) { { onIntent(AuthIntent.SubmitLogin) } },
                enabled = !state.isPending,
            )
        }
        // The forgot-password link has its own AnimatedVisibility, so it enters and leaves in step
        // with the password field without being inside its block.
        AnimatedVisibility(
            visible = step == AuthStep.Login,
            enter = vEnter,
            exit = vExit,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // clip comes before clickable so the ripple takes the rounded shape, and padding
                // comes after it so the padded area is also tappable.
                Text(
                    text = "¿Olvidaste tu contraseña?",
                    modifier = Modifier
                        .align(Alignment.End)
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(
                            enabled = !state.isPending,
                            onClick = remember(onIntent) { { onIntent(AuthIntent.GoToRecover) } }
                        )
                        .padding(horizontal = 8.dp, vertical = 6.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = Dalbenia.colors.brandPrimary,
                )
                Spacer(
                    modifier = Modifier.height(12.dp)
                )
            }
        }
    }
}

@Composable
private fun RegisterFields(
    state: AuthFlowUiState,
    onIntent: (AuthIntent) -> Unit,
) {
    // These sources are passed into the two PasswordFields so this composable can observe their
    // focus without owning the fields.
    val passwordFocusSource = remember { MutableInteractionSource() }
    val confirmFocusSource = remember { MutableInteractionSource() }
    val passwordFocused by passwordFocusSource.collectIsFocusedAsState()
    val confirmFocused by confirmFocusSource.collectIsFocusedAsState()
    val passwordMode = state.registerFormState.passwordMode

    // Restarts whenever either focus flag changes, and only ever turns password mode on; leaving
    // it is done by the chip. After the chip turns it off, a field that is still focused does not
    // re-trigger the effect until its focus changes.
    LaunchedEffect(passwordFocused, confirmFocused) {
        if (passwordFocused || confirmFocused) {
            if (!passwordMode) onIntent(AuthIntent.TogglePasswordMode(true))
        }
    }

    // The name fields are hidden in password mode, so this flag is how the summary chip signals a
    // first or last name error.
    val hasNameError =
        state.registerFormState.errors.containsKey("firstName") ||
            state.registerFormState.errors.containsKey("lastName")

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The name inputs show only outside password mode; the chip below takes their place inside
        // it.
        AnimatedVisibility(
            visible = !passwordMode,
            enter = vEnter,
            exit = vExit,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                FormInputField(
                    value = state.registerFormState.firstName,
                    onValueChange = remember(onIntent) {
                        {
                            v ->
                            onIntent(AuthIntent.UpdateRegisterField(RegisterField.FirstName, v))
                        }
                    },
                    label = "Nombre",
                    error = state.registerFormState.errors["firstName"],
                    enabled = !state.isPending,
                )
                FormInputField(
                    value = state.registerFormState.lastName,
                    onValueChange = remember(onIntent) {
                        {
                            v ->
                            onIntent(AuthIntent.UpdateRegisterField(RegisterField.LastName, v))
                        }
                    },
                    label = "Apellido",
                    error = state.registerFormState.errors["lastName"],
                    enabled = !state.isPending,
                )
            }
        }
        AnimatedVisibility(
            visible = passwordMode,
            enter = vEnter,
            exit = vExit,
        ) {
            // Tapping the chip sends TogglePasswordMode(false), which brings the name inputs back.
            NameSummaryChip(
                firstName = state.registerFormState.firstName,
                lastName = state.registerFormState.lastName,
                hasError = hasNameError,
                onClick = remember(onIntent) {
                    {
                        onIntent(AuthIntent.TogglePasswordMode(false))
                    }
                },
            )
        }
        // Both password fields stay visible in either mode, so focusing one is what moves the form
        // into password mode.
        PasswordField(
            value = state.registerFormState.password,
            onValueChange = remember(onIntent) {
                {
                    v ->
                    onIntent(AuthIntent.UpdateRegisterField(RegisterField.Password, v))
                }
            },
            label = "Contraseña",
            error = state.registerFormState.errors["password"],
            imeAction = ImeAction.Next,
            enabled = !state.isPending,
            focusSource = passwordFocusSource,
        )
        // Done on the confirmation field submits the registration directly.
        PasswordField(
            value = state.registerFormState.confirmPassword,
            onValueChange = remember(onIntent) {
                {
                    v ->
                    onIntent(AuthIntent.UpdateRegisterField(RegisterField.ConfirmPassword, v))
                }
            },
            label = "Confirmar contraseña",
            error = state.registerFormState.errors["confirmPassword"],
            imeAction = ImeAction.Done,
            onImeAction = remember(onIntent) { { onIntent(AuthIntent.SubmitRegister) } },
            enabled = !state.isPending,
            focusSource = confirmFocusSource,
        )
        // The strength indicator tracks the password value and appears only in password mode.
        AnimatedVisibility(
            visible = passwordMode,
            enter = vEnter,
            exit = vExit,
        ) {
            PasswordStrengthSection(
                password = state.registerFormState.password,
            )
        }
    }
}
