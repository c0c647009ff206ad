/*
 * Draws the chat input bar for the assistant screen and switches between three layouts driven
 * entirely by caller state: voice mode, dictation, and normal typing. PromptComposer owns no text
 * or recording state; it renders the given input and amplitude and reports every tap, edit and
 * focus change through callbacks. When voiceUiActive is true it hands off to VoiceControlsAndroid,
 * which keeps only a local mute flag and drives MicControl plus two SolidVoiceCircle buttons.
 * Otherwise isRecording picks the toolbar contents below the text field, and all toolbar buttons
 * share ToolButton for their 40dp circular look.
 */
package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit

import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowUp
import compose.icons.tablericons.Check
import compose.icons.tablericons.Crown
import compose.icons.tablericons.Microphone
import compose.icons.tablericons.MicrophoneOff
import compose.icons.tablericons.Plus
import compose.icons.tablericons.Settings
import compose.icons.tablericons.WaveSine
import compose.icons.tablericons.X

import dev.chrisbanes.haze.HazeState

/**
 * Used for the shadow, the clip and the border alike, so all three follow the same 28dp corners.
 */
private val ComposerShape = RoundedCornerShape(28.dp)
/**
 * Colour pair fed to Brush.linearGradient for the composer border; MicControl builds the same
 * gradient for its unmuted sphere.
 */
private val ComposerBorder = listOf(DalbeniaSummit.primary, DalbeniaSummit.secondary)
private val Gold = Color(0xFFF2B90D)
/**
 * ARGB with alpha 0x14 (20/255, about 8%) over black, giving a faint neutral disc behind the
 * secondary tool icons.
 */
private val ToolBg = Color(0x14000000)

/**
 * Composer de la Home/Assistant. En modo texto = input multilínea con borde
 * gradiente y toolbar (+ Crown / mic / enviar); en dictado = cancelar + forma de
 * onda + confirmar; en modo voz = controles de voz.
 */
@Composable
fun PromptComposer(
    input: String,
    onInputChange: (String) -> Unit,
    onSend: () -> Unit,
    onFocusChange: (Boolean) -> Unit,
    hazeState: HazeState,
    requestFocus: Boolean,
    isRecording: Boolean,
    amplitude: Float,
    onMicTap: () -> Unit,
    onWaveTap: () -> Unit,
    onPlusTap: () -> Unit,
    onCancelDictation: () -> Unit,
    onConfirmDictation: () -> Unit,
    voiceUiActive: Boolean,
    onExitVoice: () -> Unit,
    onVoiceSettings: () -> Unit,
    onMicMuteToggle: (Boolean) -> Unit,
    modifier: Modifier,
) {
    // In voice mode the whole text composer is replaced and the function returns early. The focus
    // effect and remembered FocusRequester below are therefore not composed while voice mode is
    // shown.
    if (voiceUiActive) {
        VoiceControlsAndroid(
            amplitude = amplitude,
            onExit = onExitVoice,
            onSettings = onVoiceSettings,
            onMute = onMicMuteToggle,
            modifier = modifier,
        )
        return
    }

    // Blank-only input such as "   " gives false, so both the IME Send action and the send button
    // ignore the press.
    val canSend = input.isNotBlank()
    // Remembered so the same requester stays attached to the text field across recompositions; the
    // effect below relies on that.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    // Foco por petición: pide el foco o lo suelta.
    LaunchedEffect(requestFocus) {
        // The effect is keyed on requestFocus, so it reruns only when the flag changes, not on
        // every recomposition. It also runs once on first composition: with false it force-clears
        // focus. Any exception from requestFocus is swallowed by runCatching so it cannot escape
        // the coroutine.
        if (requestFocus) {
            runCatching { focusRequester.requestFocus() }
        } else {
            focusManager.clearFocus(force = true)
        }
    }

    // Bloque COMPLETO (input + toolbar) en UN container que crece con el contenido.
    // El input empieza en UNA línea y crece con el texto hasta un máximo y luego scrolla.
    // Burbuja redondeada con borde gradiente y sombra teñida.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .shadow(
                elevation = 12.dp,
                shape = ComposerShape,
                ambientColor = Color.Black.copy(alpha = 0.05f),
                spotColor = DalbeniaSummit.primary.copy(alpha = 0.16f),
            )
            .clip(ComposerShape)
            .background(DalbeniaSummit.surface)
            .border(1.5.dp, Brush.linearGradient(ComposerBorder), ComposerShape)
            .padding(start = 16.dp, top = 12.dp, end = 12.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Height interplay: at a 22sp line height, 10 lines would be 220dp at default font scale.
        // The 200dp heightIn cap is reached first, after which the field stops growing and scrolls
        // its content.
        BasicTextField(
            value = input,
            onValueChange = onInputChange,
            modifier = Modifier
                .fillMaxWidth()
                // El alto sigue al CONTENIDO entre 30dp y 200dp.
                .heightIn(min = 30.dp, max = 200.dp)
                .focusRequester(focusRequester)
                .onFocusChanged { onFocusChange(it.isFocused) },
            textStyle = TextStyle(
                color = DalbeniaSummit.textPrimary,
                fontSize = 16.sp,
                lineHeight = 22.sp,
            ),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                imeAction = ImeAction.Send,
            ),
            keyboardActions = KeyboardActions(onSend = { if (canSend) onSend() }),
            singleLine = false,
            minLines = 1,
            maxLines = 10,
            cursorBrush = SolidColor(DalbeniaSummit.primaryStrong),
            decorationBox = { inner ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // Checks isEmpty rather than isBlank, so typing only spaces hides the hint
                    // even though canSend stays false.
                    if (input.isEmpty()) {
                        Text(
                            "Escribe a AECODITO…",
                            color = DalbeniaSummit.textFaint,
                            fontSize = 16.sp,
                        )
                    }
                    // inner() is placed after the hint in the same Box, so the real text and
                    // cursor draw over the hint, both left-aligned and vertically centred.
                    inner()
                }
            },
        )

        // Separación input → toolbar.
        Spacer(Modifier.size(6.dp))

        // The toolbar contents depend only on isRecording. The text field above stays editable in
        // both cases.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // While dictating, the left button cancels and the right one confirms, with the
            // waveform between them.
            if (isRecording) {
                // ── Dictando: cancelar · onda · confirmar ──
                ToolButton(
                    icon = TablerIcons.X,
                    contentDescription = "Cancelar dictado",
                    bg = ToolBg,
                    tint = DalbeniaSummit.danger,
                    onClick = onCancelDictation,
                )
                Spacer(Modifier.width(12.dp))
                // weight(1f) lets the waveform take all horizontal space left after the two 40dp
                // buttons and the two 12dp gaps.
                VoiceWaveform(
                    amplitude = amplitude,
                    modifier = Modifier
                        .weight(1f)
                        .height(28.dp),
                )
                Spacer(Modifier.width(12.dp))
                ToolButton(
                    icon = TablerIcons.Check,
                    contentDescription = "Confirmar",
                    bg = DalbeniaSummit.primaryStrong,
                    tint = Color.White,
                    onClick = onConfirmDictation,
                )
            } else {
                // ── Normal: + (premium) IZQUIERDA · mic DERECHA · enviar al extremo ──
                // El "+" es premium → se marca con una Crown 11dp dorada.
                Box(contentAlignment = Alignment.TopEnd) {
                    // The Box is sized by the 40dp button. With TopEnd alignment, the 11dp crown
                    // icon sits over the button's top-right corner without adding to the layout.
                    ToolButton(
                        icon = TablerIcons.Plus,
                        contentDescription = "Adjuntar (premium)",
                        bg = ToolBg,
                        tint = DalbeniaSummit.textSecondary,
                        onClick = onPlusTap,
                    )
                    Icon(
                        TablerIcons.Crown,
                        null,
                        modifier = Modifier
                            .size(11.dp)
                            .padding(top = 1.dp),
                        tint = Gold,
                    )
                }
                // A weighted spacer pushes the mic, voice-mode and send buttons to the right edge,
                // leaving the plus button alone on the left.
                Spacer(Modifier.weight(1f))
                ToolButton(
                    icon = TablerIcons.Microphone,
                    contentDescription = "Dictar",
                    bg = ToolBg,
                    tint = DalbeniaSummit.textSecondary,
                    onClick = onMicTap,
                )
                Spacer(Modifier.width(10.dp))
                // Voice mode (realtime conversation with AECODITO).
                ToolButton(
                    icon = TablerIcons.WaveSine,
                    contentDescription = "Modo voz",
                    bg = ToolBg,
                    tint = DalbeniaSummit.textSecondary,
                    onClick = onWaveTap,
                )
                Spacer(Modifier.width(10.dp))
                // The send button looks the same whether or not input is blank. Only the canSend
                // guard stops an empty send.
                ToolButton(
                    icon = TablerIcons.ArrowUp,
                    contentDescription = "Enviar",
                    bg = DalbeniaSummit.primaryStrong,
                    tint = Color.White,
                    onClick = { if (canSend) onSend() },
                )
            }
        }
    }
}

/** Botón 40dp circular de la barra de herramientas. */
@Composable
private fun ToolButton(
    icon: ImageVector,
    contentDescription: String,
    bg: Color,
    tint: Color,
    onClick: () -> Unit,
    scale: Float = 1f,
) {
    // Order matters: clip to a circle before background and clickable, so both the fill and the
    // touch ripple stay round.
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(bg)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The scale is applied in graphicsLayer, so it only changes how the 20dp icon is drawn and
        // not its layout size. With the default of 1f the icon is drawn unchanged.
        Icon(
            icon, contentDescription,
            modifier = Modifier
                .size(20.dp)
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                },
            tint = tint,
        )
    }
}

/**
 * Controles del modo voz: burbuja "DALBENIA IA Live", control de captura
 * (micro) central, ajustes abajo-izq y SALIR abajo-der.
 */
@Composable
private fun VoiceControlsAndroid(
    amplitude: Float,
    onExit: () -> Unit,
    onSettings: () -> Unit,
    onMute: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The mute flag lives only here and starts as false every time voice mode enters composition.
    // Each toggle flips it first and then reports the new value, for example false becomes true
    // and onMute(true) is called.
    var muted by remember { mutableStateOf(false) }
    // A fixed 460dp area with every child anchored to the bottom edge. The two round buttons sit
    // 30dp up, the label 112dp up, and the mic control 150dp up, so they stack without
    // overlapping.
    Box(modifier = modifier.fillMaxWidth().height(460.dp), contentAlignment = Alignment.TopStart) {
        // Burbuja info
        Text(
            "DALBENIA IA Live",
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 112.dp)
                .shadow(6.dp, RoundedCornerShape(50), spotColor = Color.Black.copy(alpha = 0.10f))
                .clip(RoundedCornerShape(50))
                .background(DalbeniaSummit.surface)
                .padding(horizontal = 14.dp, vertical = 7.dp),
            color = DalbeniaSummit.textSecondary, fontSize = 11.sp,
        )
        // Control de captura central: tamaño fijo, color según el estado del mic
        // (rojo muteado) y halo que escala con la amplitud. Tap silencia/activa.
        MicControl(
            amplitude = amplitude, isMuted = muted,
            onToggle = { muted = !muted; onMute(muted) },
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 150.dp),
        )
        // Ajustes (abajo-izq) y SALIR (abajo-der).
        SolidVoiceCircle(TablerIcons.Settings, "Ajustes de voz", Modifier.align(Alignment.BottomStart).padding(start = 30.dp, bottom = 30.dp), onSettings)
        SolidVoiceCircle(TablerIcons.X, "Salir del modo voz", Modifier.align(Alignment.BottomEnd).padding(end = 30.dp, bottom = 30.dp), onExit)
    }
}

/**
 * Builds a 56dp round voice-mode button with a surface fill. The shadow comes before the clip so
 * it is drawn outside the circle rather than cut off by it.
 */
@Composable
private fun SolidVoiceCircle(
    vector: ImageVector,
    contentDescription: String,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .size(56.dp)
            .shadow(elevation = 8.dp, shape = CircleShape,
                spotColor = Color.Black.copy(alpha = 0.14f))
            .clip(CircleShape)
            .background(DalbeniaSummit.surface)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(vector, contentDescription, Modifier.size(24.dp), DalbeniaSummit.textSecondary)
    }
}

/** Control de captura central: tamaño fijo, color por estado del mic (rojo muteado),
 *  halo que escala con la amplitud y tap a silenciar/activar. */
@Composable
private fun MicControl(
    amplitude: Float, isMuted: Boolean, onToggle: () -> Unit, modifier: Modifier = Modifier,
) {
    // Amplitude is clamped to 0..1, and the halo grows by up to 40%. For example, 0.5 gives a
    // scale of 1.2, which draws the 84dp halo at about 100.8dp. Values above 1 stop at 1.4, and
    // negative values stay at 1.0.
    val normalized = amplitude.coerceIn(0f, 1f)
    val haloScale = 1f + normalized * 0.4f
    // One colour choice drives both the halo tint and the sphere's shadow, so muting turns the
    // whole glow to the danger colour.
    val mic = if (isMuted) DalbeniaSummit.danger else DalbeniaSummit.primary
    Box(modifier = modifier.size(116.dp), contentAlignment = Alignment.Center) {
        // Halo: disco del color del mic a baja opacidad que escala con la amplitud.
        Box(
            modifier = Modifier
                .size(84.dp)
                .graphicsLayer { scaleX = haloScale; scaleY = haloScale }
                .clip(CircleShape)
                .background(mic.copy(alpha = 0.16f)),
        )
        // Esfera del control (tocable: mute/unmute)
        Box(
            modifier = Modifier
                .size(80.dp)
                .shadow(
                    elevation = 16.dp,
                    shape = CircleShape,
                    spotColor = mic.copy(alpha = 0.55f),
                )
                .clip(CircleShape)
                .then(
                    if (isMuted) Modifier.background(DalbeniaSummit.danger)
                    else Modifier.background(Brush.linearGradient(listOf(DalbeniaSummit.primary, DalbeniaSummit.secondary))),
                )
                .clickable(onClick = onToggle),
            contentAlignment = Alignment.Center,
        ) {
            // The icon mirrors isMuted, while the content description stays the same in both
            // states.
            val icon = if (isMuted) TablerIcons.MicrophoneOff else TablerIcons.Microphone
            Icon(icon, "Micrófono", Modifier.size(34.dp), Color.White)
        }
    }
}
