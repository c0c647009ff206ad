/*
 * Renders a multi-step onboarding questionnaire driven by a view model. The screen reads uiState
 * for the current question, its selected options, the step position and whether it may continue,
 * and sends user actions back as intents: Back, SelectOption and Advance. Side effects are
 * collected once per view model and mapped to the onCompleted and onExit callbacks, so navigation
 * leaves the screen only through them. Options render as OptionCard tiles in a two-column grid,
 * and their colors animate with selection. Header texts and cards enter in a staggered sequence:
 * cascadeProgress yields a 0→1 float with a per-element delay, and bornIn turns that float into
 * alpha, scale and a vertical offset.
 */
package com.dalbenia.mobile.feature.onboarding.screens.diagnostic

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.DalbeniaBrandBackdrop
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.designsystem.rememberDisplayFontFamily
import com.dalbenia.mobile.feature.onboarding.DiagnosticViewModel
import com.dalbenia.mobile.feature.onboarding.state.diagnostic.DiagnosticIntent
import com.dalbenia.mobile.feature.onboarding.state.diagnostic.DiagnosticOption
import com.dalbenia.mobile.feature.onboarding.state.diagnostic.DiagnosticSideEffect
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.viewmodel.koinViewModel

/**
 * Pantalla de diagnóstico: una pregunta por paso con sus opciones en un grid
 * de 2 columnas; el CTA inferior avanza al siguiente paso.
 */
@Composable
fun DiagnosticScreen(
    onCompleted: () -> Unit,
    onExit: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: DiagnosticViewModel = koinViewModel(),
) {
    // Lifecycle-aware collection stops reading uiState while the lifecycle is below STARTED, so
    // the screen does not recompose while it is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on the view model, the collector starts once per instance rather than on every
    // recomposition; collectLatest cancels the handling of an earlier effect if a newer one
    // arrives.
    LaunchedEffect(viewModel) {
        viewModel.sideEffects.collectLatest { effect ->
            when (effect) {
                is DiagnosticSideEffect.Completed -> onCompleted()
                is DiagnosticSideEffect.ExitFlow -> onExit()
            }
        }
    }

    // q and selectedSet are taken from the same state snapshot, so the selection checks below
    // always refer to the question that is on screen.
    val q = state.currentQuestion
    val selectedSet = state.selectedFor(q.id)

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(DalbeniaSummit.bg),
        contentAlignment = Alignment.TopStart,
    ) {
        // Drawn first inside the Box, the backdrop sits beneath the Column that follows it.
        DalbeniaBrandBackdrop(modifier = Modifier.fillMaxSize(), false)

        // Only the middle section takes weight(1f), so the top bar and the continue button keep
        // their natural heights and the button stays pinned to the bottom.
        Column(modifier = Modifier.fillMaxSize()) {
        // Top bar — back circle izq + step chip derecha.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 14.dp, end = 18.dp, top = 56.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The screen only sends Back; whether that steps back a question or leaves the flow is
            // decided by the view model, and leaving arrives as the ExitFlow side effect.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .summitCard(shape = CircleShape)
                    .clickable { viewModel.onIntent(DiagnosticIntent.Back) },
                contentAlignment = Alignment.Center,
            ) {
                Text("‹", color = DalbeniaSummit.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
            // The arrangement is Start, so this weighted spacer is what pushes the step chip to
            // the right edge.
            Spacer(Modifier.weight(1f))
            Row(
                modifier = Modifier
                    .height(32.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(DalbeniaSummit.surface)
                    .border(1.dp, DalbeniaSummit.primarySoft, RoundedCornerShape(10.dp))
                    .padding(horizontal = 12.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("◆", color = DalbeniaSummit.primary, fontSize = 10.sp)
                // currentStep is zero-based and is shown one-based: with currentStep 0 and total
                // 5, the chip reads "PASO 1/5".
                Text(
                    text = "PASO ${state.currentStep + 1}/${state.total}",
                    color = DalbeniaSummit.primary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.6.sp,
                )
            }
        }

        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 18.dp),
        ) {
            Spacer(Modifier.height(14.dp))

            // Step dots.
            // "Born in" cascade: cada elemento late al entrar con scale-up
            // (0.85→1) + alternado Y suave. Key=currentStep hace que el
            // LaunchedEffect dispare otra vez en cada nueva pregunta, así el
            // cascade se ve también al avanzar (no solo en el primer paint).
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // There is one equal-width segment per step, filled up to and including the
                // current one: at currentStep 2, segments 0, 1 and 2 use primary and the rest use
                // borderStrong.
                repeat(state.total) { i ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(5.dp)
                            .clip(RoundedCornerShape(99.dp))
                            .background(
                                if (i <= state.currentStep) DalbeniaSummit.primary
                                else DalbeniaSummit.borderStrong,
                            ),
                    )
                }
            }

            Spacer(Modifier.height(18.dp))

            // Entry delays stagger down the column: eyebrow 0 ms, question 45 ms, subtitle 85 ms,
            // then cards from 120 ms. Each cascadeProgress call holds its own remembered
            // animation.
            Text(
                text = q.eyebrow.uppercase(),
                modifier = Modifier.bornIn(cascadeProgress(state.currentStep, 0)),
                color = DalbeniaSummit.primary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.8.sp,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = q.question,
                modifier = Modifier.bornIn(cascadeProgress(state.currentStep, 45)),
                color = DalbeniaSummit.textPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = rememberDisplayFontFamily(),
                letterSpacing = (-1).sp,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = q.sub,
                modifier = Modifier.bornIn(cascadeProgress(state.currentStep, 85)),
                color = DalbeniaSummit.textSecondary,
                fontSize = 15.sp,
            )

            Spacer(Modifier.height(22.dp))

            // Grid de 2 columnas fijas; "born in" cascade escalonado por
            // índice. Key = currentStep para que se reanime al cambiar de
            // pregunta.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Items are keyed by opt.value, so option values must be unique within a question;
                // a lazy grid throws on duplicate keys.
                itemsIndexed(
                    items = q.options,
                    key = { _, opt -> opt.value },
                ) { index, opt ->
                    val progress = cascadeProgress(state.currentStep, 120 + index * 50)
                    // Selection is plain membership of the option value in selectedSet. The tap
                    // only sends the value, and the view model decides whether it toggles,
                    // replaces or adds to the selection.
                    OptionCard(
                        option = opt,
                        selected = opt.value in selectedSet,
                        onClick = { viewModel.onIntent(DiagnosticIntent.SelectOption(opt.value)) },
                        modifier = Modifier.bornIn(progress),
                    )
                }
            }

            Spacer(Modifier.height(16.dp))
        }

        // Bottom continue — ancho completo dentro del padding horizontal (18dp).
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp)
                .padding(top = 12.dp, bottom = 40.dp),
        ) {
            // canContinue gates the button, and isLast swaps its label to the final analysis
            // action.
            ContinueButton(
                isLast = state.isLast,
                enabled = state.canContinue,
                onClick = { viewModel.onIntent(DiagnosticIntent.Advance) },
            )
        }
        }
    }
}

/**
 * When disabled, the button keeps the same hue at 45% alpha, loses its shadow and ignores taps, so
 * Advance is sent only while it is enabled.
 */
@Composable
private fun ContinueButton(
    isLast: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The color fades over 220 ms when enabled flips, instead of jumping.
    val bg by animateColorAsState(
        targetValue = if (enabled) DalbeniaSummit.primaryStrong
        else DalbeniaSummit.primaryStrong.copy(alpha = 0.45f),
        animationSpec = tween(220),
        label = "cta-color",
    )
    // The shadow comes before clip so it is drawn outside the rounded shape.
    // RoundedCornerShape(50) means 50 percent corners, which gives a pill on the 54 dp height.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(54.dp)
            .shadow(
                elevation = if (enabled) 16.dp else 0.dp,
                shape = RoundedCornerShape(50),
                ambientColor = DalbeniaSummit.primaryStrong,
                spotColor = DalbeniaSummit.primaryStrong,
            )
            .clip(RoundedCornerShape(50))
            .background(bg)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // White text is fixed, so it stays readable on both the solid and the translucent
        // background.
        Text(
            text = if (isLast) "Analizar con IA" else "Continuar",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Card de opción del grid (2 columnas). Cada uno: tile icono + check →
 * titulo + sub. Estado selected ↔ fondo primarySoft con borde primaryStrong.
 */
@Composable
internal fun OptionCard(
    option: DiagnosticOption,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // All seven selection animations share the same 220 ms tween, so background, border, tile,
    // icon and text colors change together when selected flips.
    val bgColor by animateColorAsState(
        if (selected) DalbeniaSummit.primarySoft else DalbeniaSummit.surface,
        tween(220),
        label = "card-bg",
    )
    val borderColor by animateColorAsState(
        if (selected) DalbeniaSummit.primaryStrong else DalbeniaSummit.border,
        tween(220),
        label = "card-border",
    )
    val tileBg by animateColorAsState(
        if (selected) DalbeniaSummit.primaryStrong else DalbeniaSummit.primarySoft,
        tween(220),
        label = "tile-bg",
    )
    val tileIconColor by animateColorAsState(
        if (selected) Color.White else DalbeniaSummit.primary,
        tween(220),
        label = "icon-tint",
    )
    val titleColor by animateColorAsState(
        if (selected) DalbeniaSummit.primaryInk else DalbeniaSummit.textPrimary,
        tween(220),
        label = "title-color",
    )
    val subColor by animateColorAsState(
        if (selected) DalbeniaSummit.primaryInk.copy(alpha = 0.8f) else DalbeniaSummit.textSecondary,
        tween(220),
        label = "sub-color",
    )
    val borderWidth by animateDpAsState(
        targetValue = if (selected) 2.dp else 1.5.dp,
        animationSpec = tween(220),
        label = "border-width",
    )

    // The fixed 158 dp height keeps both grid columns even whatever the label length. clip
    // precedes background and clickable so the fill and ripple follow the rounded corners, and
    // padding comes after clickable so the whole card is the tap target.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(158.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(bgColor)
            .border(borderWidth, borderColor, RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(tileBg),
                contentAlignment = Alignment.Center,
            ) {
                // contentDescription is null, so accessibility services announce the label and sub
                // texts rather than the icon.
                Icon(
                    imageVector = option.icon.vector(),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = tileIconColor,
                )
            }
            // The weighted spacer pushes the checkmark to the card's top-right corner.
            Spacer(Modifier.weight(1f))
            // The checkmark springs in from 30% scale with a fade, and shrinks back to 30% while
            // fading out when it is deselected.
            AnimatedVisibility(
                visible = selected,
                enter = scaleIn(
                    initialScale = 0.3f,
                    animationSpec = spring(
                        stiffness = Spring.StiffnessMediumLow,
                    ),
                ) + fadeIn(),
                exit = scaleOut(targetScale = 0.3f) + fadeOut(),
            ) {
                OptionCheckMark()
            }
        }
        Spacer(Modifier.height(14.dp))
        Text(
            text = option.label,
            color = titleColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-0.3).sp,
            lineHeight = 20.sp,
        )
        Spacer(Modifier.height(2.dp))
        Text(
            text = option.sub,
            fontSize = 13.sp,
            color = subColor,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * "Born in" cascade timing (360ms con FastOutSlowIn, el stagger por elemento
 * lo da [delayMs]). Cambiar [key] dispara otra animación — típicamente
 * `currentStep` para que se reanime al avanzar.
 */
@Composable
internal fun cascadeProgress(key: Any, delayMs: Int): Float {
    // The flag is remembered per key, so a new key gives a fresh false value and the target drops
    // back to 0 for that composition.
    val started = remember(key) { mutableStateOf(false) }
    // LaunchedEffect runs only after the composition is applied, so the first frame is drawn with
    // progress 0 (hidden) before the target switches to 1.
    LaunchedEffect(key) { started.value = true }
    // On first composition the target is 0, so the animation starts from 0. Once started is true
    // it runs to 1 over 360 ms after waiting delayMs.
    val progress by animateFloatAsState(
        targetValue = if (started.value) 1f else 0f,
        animationSpec = tween(
            durationMillis = 360,
            delayMillis = delayMs,
            easing = FastOutSlowInEasing,
        ),
        label = "cascade",
    )
    // The animated value is read here in composition, so callers recompose on every frame while it
    // runs.
    return progress
}

/**
 * Aplica el "born in" cascade: combina alpha 0→1, scale 0.85→1.0 y
 * translationY (10dp→0) sobre un [progress] ya calculado por
 * [cascadeProgress].
 */
internal fun Modifier.bornIn(progress: Float): Modifier = this.graphicsLayer {
    // Reading progress inside the graphicsLayer block applies the transform at draw time. At
    // progress 0 the element is invisible, scaled to 0.85 and shifted 10 dp down.
    alpha = progress
    // Scale is interpolated linearly: progress 0.5 gives 0.85 + 0.075 = 0.925.
    val s = 0.85f + 0.15f * progress
    scaleX = s
    scaleY = s
    // A positive translationY moves the element down, so it rises into place; at progress 0.5 it
    // sits 5 dp low, converted with the layer's density.
    translationY = (1f - progress) * 10.dp.toPx()
}
