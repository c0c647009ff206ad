/*
 * Renders the whole authentication flow as one composable driven by a view model's
 * lifecycle-collected UI state and its side-effect stream. The current step picks which step
 * composable appears inside an AnimatedContent, and each callback wired here sends an AuthIntent
 * back through viewModel.onIntent. Side effects either call onAuthSuccess or queue a snackbar
 * message. The aurora mood drives both the background and one animated tint shared by the logo and
 * the back arrow. Four alpha animations stagger the entrance of aurora, header, subtitle and form,
 * while private helpers draw the header and arrow and map each step to its subtitle.
 */
package com.dalbenia.mobile.feature.auth

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalbenia.mobile.common.prewarmKeyboard
import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.designsystem.components.DalbeniaLogo
import com.dalbenia.mobile.designsystem.components.AuroraBackground
import com.dalbenia.mobile.designsystem.components.AuroraMood
import com.dalbenia.mobile.designsystem.components.appearOnEntrance
import com.dalbenia.mobile.designsystem.components.entranceAnimSpec
import com.dalbenia.mobile.designsystem.components.rememberScreenEntrance
import com.dalbenia.mobile.feature.auth.animations.AuthMotionTokens
import com.dalbenia.mobile.feature.auth.components.AccessForm
import com.dalbenia.mobile.feature.auth.state.AuthIntent
import com.dalbenia.mobile.feature.auth.state.AuthSideEffect
import com.dalbenia.mobile.feature.auth.state.AuthStep
import com.dalbenia.mobile.feature.auth.steps.RecoverResetStep
import com.dalbenia.mobile.feature.auth.steps.RecoverStep
import com.dalbenia.mobile.feature.auth.steps.VerifyMethodStep
import com.dalbenia.mobile.feature.auth.steps.VerifyStep
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

/**
 * Punto de entrada del flujo de autenticación: aurora de fondo, encabezado con logo y
 * `AnimatedContent` entre los pasos del flujo. Los pasos de acceso (Email/Login/Register)
 * comparten un mismo contenido.
 */
@Composable
public fun AuthFlowScreen(
    onAuthSuccess: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: AuthFlowViewModel = koinViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // remember keeps one SnackbarHostState across recompositions, so the side-effect collector and
    // the SnackbarHost at the bottom of the Box share the same message queue.
    val snackbarHostState = remember { SnackbarHostState() }

    // Efectos laterales del ViewModel: navegación al terminar y mensajes en el SnackbarHost.
    LaunchedEffect(Unit) {
        // showSnackbar suspends until its message is dismissed, so while one message is showing,
        // the collector does not take the next effect; a NavigateSuccess sent after a message
        // waits until that message is gone.
        viewModel.sideEffects.collect { effect ->
            when (effect) {
                is AuthSideEffect.NavigateSuccess -> onAuthSuccess()
                is AuthSideEffect.ShowMessage -> snackbarHostState.showSnackbar(effect.message)
            }
        }
    }

    // Precalienta la IME una sola vez, tras un delay corto.
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once per entry into composition; if the screen leaves
        // composition within the 700 ms, the coroutine is cancelled and prewarmKeyboard is never
        // called.
        delay(700)
        prewarmKeyboard()
    }

    // Loading and Default share the brand color, so only Error and Success change the tint; for
    // example, a failed submit moves the tint toward danger.
    val auroraColor = when (uiState.auroraMood) {
        AuroraMood.Error -> Dalbenia.colors.danger
        AuroraMood.Success -> Dalbenia.colors.success
        AuroraMood.Loading, AuroraMood.Default -> Dalbenia.colors.brandPrimary
    }
    // The tint animates over 700 ms instead of switching at once; for example, going from Error
    // back to Default blends from danger to brandPrimary, and the logo and arrow follow the same
    // value.
    val auroraTint by animateColorAsState(
        targetValue = auroraColor,
        animationSpec = tween(durationMillis = 700, easing = AuthMotionTokens.easeOut),
        label = "auth-logo-tint",
    )

    // Entrada escalonada: aurora, encabezado, subtítulo y formulario.
    val entered = rememberScreenEntrance()
    // Each of the four alphas targets 1 once entered turns true, and the entranceAnimSpec argument
    // rises 0, 80, 160, 240 in layer order, which gives the aurora, header, subtitle, form
    // sequence.
    val auroraLayerAlpha by animateFloatAsState(
        targetValue = if (entered) 1f else 0f,
        animationSpec = entranceAnimSpec(0),
        label = "entrance-aurora",
    )
    val headerAlpha by animateFloatAsState(
        targetValue = if (entered) 1f else 0f,
        animationSpec = entranceAnimSpec(80),
        label = "entrance-header",
    )
    val subtitleAlpha by animateFloatAsState(
        targetValue = if (entered) 1f else 0f,
        animationSpec = entranceAnimSpec(160),
        label = "entrance-subtitle",
    )
    val formAlpha by animateFloatAsState(
        targetValue = if (entered) 1f else 0f,
        animationSpec = entranceAnimSpec(240),
        label = "entrance-form",
    )

    // Box children stack in declaration order: the aurora sits at the back, the scrolling column
    // above it, and the SnackbarHost, declared last, on top.
    Box(modifier = modifier.fillMaxSize().background(Dalbenia.colors.bg)) {
        // The aurora is pinned to the top center and fills only the upper half of the screen
        // height, fading in with the first entrance alpha.
        AuroraBackground(
            mood = uiState.auroraMood,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .fillMaxHeight(0.5f)
                .appearOnEntrance(auroraLayerAlpha),
        )

        // Vertical scrolling keeps the lower parts of taller steps reachable when the content
        // exceeds the screen height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Together with the column's 48 dp vertical padding, this places the header 148 dp
            // below the top edge.
            Spacer(Modifier.height(100.dp))

            // Only the Email step hides the back button; every other step, Login and Register
            // included, shows it and sends AuthIntent.Back.
            val showBack = uiState.step != AuthStep.Email
            AuthHeader(
                showBack = showBack,
                logoColor = auroraTint,
                onBack = { viewModel.onIntent(AuthIntent.Back) },
                modifier = Modifier.appearOnEntrance(headerAlpha),
            )

            Spacer(Modifier.height(28.dp))

            // When no subtitle is returned, both the text and its 28 dp spacer are left out, so
            // the form moves up under the header.
            val subtitle = subtitleFor(uiState.step, settingPassword = uiState.settingPassword)
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Medium),
                    color = Dalbenia.colors.onSurface,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .widthIn(max = 448.dp)
                        .fillMaxWidth()
                        .appearOnEntrance(subtitleAlpha),
                )
                Spacer(Modifier.height(28.dp))
            }

            // The same 448 dp maximum width is used for the header, the subtitle and this form, so
            // on wide screens they line up as one centered column; on narrow screens they fill the
            // width inside the 24 dp side padding.
            Column(
                modifier = Modifier
                    .widthIn(max = 448.dp)
                    .fillMaxWidth()
                    .appearOnEntrance(formAlpha),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Los pasos de acceso comparten la clave "access", así que cambiar entre ellos
                // no dispara la transición; el resto usa el nombre de su clase como clave.
                AnimatedContent(
                    targetState = uiState.step,
                    transitionSpec = {
                        (fadeIn(tween(durationMillis = 150, delayMillis = 150, easing = AuthMotionTokens.easeOut)) togetherWith
                            fadeOut(tween(durationMillis = 150, easing = AuthMotionTokens.easeOut)))
                            .using(
                                SizeTransform(clip = false) { _, _ ->
                                    tween(durationMillis = 300, easing = AuthMotionTokens.easeOut)
                                },
                            )
                    },
                    contentKey = { step ->
                        when (step) {
                            // When the key changes, for example Login to VerifyMethod, the old
                            // content fades out in 150 ms, the new one fades in over the next 150
                            // ms after a 150 ms delay, and the container size animates over 300 ms
                            // without clipping, so the size change spans the whole swap.
                            AuthStep.Email, AuthStep.Login, AuthStep.Register -> "access"
                            else -> step::class.simpleName ?: "unknown"
                        }
                    },
                    label = "auth-step",
                ) { step ->
                    when (step) {
                        // The three access steps all render AccessForm with the current step and
                        // the full uiState, and it sends its intents straight to
                        // viewModel.onIntent.
                        AuthStep.Email, AuthStep.Login, AuthStep.Register -> {
                            AccessForm(
                                step = step,
                                state = uiState,
                                onIntent = viewModel::onIntent,
                            )
                        }

                        // Choosing a method and confirming it are separate intents, so a selection
                        // alone does not advance the flow from this screen.
                        AuthStep.VerifyMethod -> VerifyMethodStep(
                            selected = uiState.verificationMethod,
                            isPending = uiState.isPending,
                            onSelect = { viewModel.onIntent(AuthIntent.SelectVerificationMethod(it)) },
                            onConfirm = { viewModel.onIntent(AuthIntent.ConfirmVerificationMethod) },
                        )

                        // A null email becomes an empty string here and in the two recovery steps
                        // below, so the step composables always receive a non-null value.
                        AuthStep.Verify -> VerifyStep(
                            email = uiState.email.orEmpty(),
                            formState = uiState.verifyFormState,
                            isPending = uiState.isPending,
                            cooldownSeconds = uiState.resendCooldownSeconds,
                            onCodeChange = { viewModel.onIntent(AuthIntent.UpdateOtpCode(it)) },
                            onSubmit = { viewModel.onIntent(AuthIntent.SubmitVerify) },
                            onResend = { viewModel.onIntent(AuthIntent.Resend) },
                            titleText = "Verifica tu correo",
                        )

                        AuthStep.Recover -> RecoverStep(
                            email = uiState.email.orEmpty(),
                            isPending = uiState.isPending,
                            onConfirm = { viewModel.onIntent(AuthIntent.RequestPasswordReset) },
                            settingPassword = uiState.settingPassword,
                        )

                        // This reuses VerifyStep with the same form state and the same
                        // UpdateOtpCode, SubmitVerify and Resend intents as the Verify step; only
                        // titleText differs, so any different outcome comes from the view model's
                        // state.
                        AuthStep.RecoverVerify -> VerifyStep(
                            email = uiState.email.orEmpty(),
                            formState = uiState.verifyFormState,
                            isPending = uiState.isPending,
                            cooldownSeconds = uiState.resendCooldownSeconds,
                            onCodeChange = { viewModel.onIntent(AuthIntent.UpdateOtpCode(it)) },
                            onSubmit = { viewModel.onIntent(AuthIntent.SubmitVerify) },
                            onResend = { viewModel.onIntent(AuthIntent.Resend) },
                            titleText = "Confirma con el código",
                        )

                        // On every edit, both values p and c go together in a single
                        // UpdateNewPassword intent, so the view model always has the pair at once.
                        AuthStep.RecoverReset -> RecoverResetStep(
                            formState = uiState.recoverResetFormState,
                            isPending = uiState.isPending,
                            onPasswordChange = { p, c ->
                                viewModel.onIntent(AuthIntent.UpdateNewPassword(p, c))
                            },
                            onSubmit = { viewModel.onIntent(AuthIntent.ConfirmPasswordReset) },
                        )
                    }
                }
            }
        }

        // The host is anchored to the bottom center with 24 dp of bottom padding and, as the last
        // Box child, draws above the form.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp),
        )
    }
}

/**
 * Encabezado del flujo: logo centrado y, a la izquierda, un botón de retroceso que entra y sale
 * con fade + deslizamiento horizontal de medio ancho.
 */
@Composable
private fun AuthHeader(
    showBack: Boolean,
    logoColor: androidx.compose.ui.graphics.Color,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The logo is centered by contentAlignment, while the back button is aligned CenterStart in
    // the same Box, so showing or hiding the button never shifts the logo.
    Box(
        modifier = modifier.widthIn(max = 448.dp).fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // `slideInHorizontally`/`slideOutHorizontally` reciben el ancho completo en píxeles;
        // el desplazamiento es la mitad de ese ancho.
        val enter = fadeIn(animationSpec = tween(durationMillis = 200)) +
            slideInHorizontally(
                animationSpec = tween(durationMillis = 250, easing = AuthMotionTokens.easeOut),
            ) { fullWidth -> fullWidth / 2 }
        // Exit is shorter than enter (a 150 ms fade and 200 ms slide against 200 ms and 250 ms);
        // fullWidth is the button's own width, so for a 100 px button it slides in from 50 px to
        // the right and leaves by sliding 50 px to the right.
        val exit = fadeOut(animationSpec = tween(durationMillis = 150)) +
            slideOutHorizontally(
                animationSpec = tween(durationMillis = 200, easing = AuthMotionTokens.easeOut),
            ) { fullWidth -> fullWidth / 2 }

        // Once the exit animation ends, AnimatedVisibility removes the button from composition, so
        // it cannot be tapped while hidden.
        AnimatedVisibility(
            visible = showBack,
            modifier = Modifier.align(Alignment.CenterStart),
            enter = enter,
            exit = exit,
        ) {
            // The arrow takes the same animated tint as the logo, so both change color together
            // when the aurora mood changes.
            BackArrowButton(tint = logoColor, onClick = onBack)
        }

        DalbeniaLogo(tint = logoColor, height = 56.dp)
    }
}

/**
 * Flecha de retroceso dibujada sobre un [Canvas] con un color plano: una línea horizontal y dos
 * brazos hacia la izquierda.
 */
@Composable
private fun BackArrowButton(
    tint: androidx.compose.ui.graphics.Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    touchTarget: Dp = 40.dp,
) {
    // The ripple from clickable is clipped to a circle because clip comes before clickable in the
    // modifier chain.
    val shape: Shape = CircleShape
    Box(
        modifier = modifier
            .size(touchTarget)
            .clip(shape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // El toque lo recibe el contenedor; el Canvas solo dibuja la flecha.
        Canvas(modifier = Modifier.size(touchTarget * 0.5f)) {
            // With the default 40 dp target the canvas is 20 units wide; then cy = 10, cx = 4,
            // armLength = 5.6 and the stroke is 2, all scaling with the canvas size.
            val w = size.width
            val h = size.height
            val cy = h / 2f
            val cx = w * 0.2f
            val armLength = w * 0.28f
            val strokeWidthPx = w * 0.10f

            // The shaft runs from the tip at cx to 85% of the width; for a 20-unit canvas, that is
            // from x = 4 to x = 17 at y = 10.
            drawLine(
                color = tint,
                start = Offset(cx, cy),
                end = Offset(w * 0.85f, cy),
                strokeWidth = strokeWidthPx,
                cap = StrokeCap.Round,
            )

            // The x and y offsets are both armLength, so this arm rises at 45 degrees from the
            // tip; for a 20-unit canvas it ends at (9.6, 4.4).
            drawLine(
                color = tint,
                start = Offset(cx, cy),
                end = Offset(cx + armLength, cy - armLength),
                strokeWidth = strokeWidthPx,
                cap = StrokeCap.Round,
            )

            // This mirrors the upper arm below the shaft, ending at (9.6, 15.6) for a 20-unit
            // canvas; round caps overlap at the shared tip, so the three lines join without a gap.
            drawLine(
                color = tint,
                start = Offset(cx, cy),
                end = Offset(cx + armLength, cy + armLength),
                strokeWidth = strokeWidthPx,
                cap = StrokeCap.Round,
            )
        }
    }
}

/**
 * Subtítulo mostrado bajo el encabezado para cada paso del flujo.
 */
private fun subtitleFor(step: AuthStep, settingPassword: Boolean = false): String? = when (step) {
    // The when has no else branch, so each AuthStep value needs a case here, and a new step that
    // lacks one stops the build until a subtitle is added.
    AuthStep.Email -> "Ingresa tu correo para continuar"
    AuthStep.Login -> "Ingresar a tu cuenta"
    // `settingPassword`: el usuario ya tiene cuenta con Google y crea su contraseña.
    AuthStep.Register ->
        if (settingPassword) {
            "Ya tienes cuenta con Google · crea tu contraseña"
        } else {
            "Completa tu registro para empezar"
        }
    AuthStep.VerifyMethod -> "Elige cómo verificar tu cuenta"
    AuthStep.Verify -> "Verifica tu correo"
    AuthStep.Recover -> "Recupera tu contraseña"
    AuthStep.RecoverVerify -> "Ingresa el código"
    AuthStep.RecoverReset -> "Crea tu nueva contraseña"
}
