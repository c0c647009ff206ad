package com.dalbenia.mobile.feature.home.assistant

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.aecodito
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.bornIn
import com.dalbenia.mobile.designsystem.components.cascadeProgress
import com.dalbenia.mobile.designsystem.rememberDisplayFontFamily
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.painterResource

/** Scale applied to the orb while "Acerca de" is open. */
private const val ABOUT_ORB_SCALE = 1.5f

/** App version string. */
private const val APP_VERSION = "0.1.0"

/** Fallback suggestions shown when no personalized ones are provided. */
private val SUGGESTIONS = listOf(
    "Résumeme mi próximo módulo",
    "¿Qué llevo al AI Summit?",
    "Tips de Revit + IA",
    "¿En qué voy bien?",
)

/**
 * A radius this large makes a full pill at any chip height.
 */
private val ChipShape = RoundedCornerShape(999.dp)

/** Brand gradient stops from the design system. */
private val BrandGradient = DalbeniaSummit.brandStops

/** The soft focal glow drawn behind AECODITO. */
private val HeroGlow = listOf(
    Color.White.copy(alpha = 0.95f),
    Color.White.copy(alpha = 0.55f),
    DalbeniaSummit.primary.copy(alpha = 0.20f),
    Color.Transparent,
)

/**
 * Focal layer for the chat empty state: AECODITO materializes (scale-in + fade,
 * once), the gradient wordmark drifts, and the greeting and suggestion chips
 * appear below. "Acerca de" scales the logo to [ABOUT_ORB_SCALE], hides the
 * greeting and chips, and reveals the About content.
 */
@Composable
fun ChatHero(
    awakening: Boolean,
    greeting: String,
    typing: Boolean,
    showChips: Boolean,
    /** Personalized prompts; empty → [SUGGESTIONS]. */
    suggestions: List<String>,
    onSuggestion: (String) -> Unit,
    aboutOpen: Boolean,
    /**
     * Whether the hero is currently shown. While `visible` is false the drifting
     * motions are frozen and the materialization does not start.
     */
    visible: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Latches true the first time the hero is visible and is never reset, so the materialize
    // animation starts only once it is visible and plays only once.
    var appeared by remember { mutableStateOf(false) }
    LaunchedEffect(visible) { if (visible) appeared = true }

    // Rests at 0.4 until the hero appears. The spring can overshoot past 1.0, which briefly
    // enlarges the orb; its alpha is clamped in HeroOrb.
    val materialize by animateFloatAsState(
        targetValue = if (appeared) 1.0f else 0.4f,
        // One soft bounce on first materialization.
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200.0f),
        label = "materialize",
    )
    val orbScale by animateFloatAsState(
        targetValue = if (aboutOpen) ABOUT_ORB_SCALE else 1.0f,
        animationSpec = spring(dampingRatio = 0.75f, stiffness = 200.0f),
        label = "orbScale",
    )
    // Shared drift for the suggestion chips' gradient borders.
    val chipBorder by rememberInfiniteTransition(label = "chip-border").animateFloat(
        initialValue = -200.0f,
        targetValue = 200.0f,
        animationSpec = infiniteRepeatable(tween(4200, easing = LinearEasing), RepeatMode.Reverse),
        label = "chip-border-shift",
    )
    // The infinite transition keeps running. Only its value is swapped for 0, so hidden chips rest
    // at their index offsets.
    val borderShift = if (visible) chipBorder else 0.0f

    Box(
        modifier = modifier.fillMaxSize().padding(horizontal = 28.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            HeroOrb(
                materialize = materialize,
                awakening = awakening,
                extraScale = orbScale,
                visible = visible,
            )
            // Grows with the orb's extra scale so the enlarged logo keeps its gap.
            Spacer(
                Modifier.height(
                    18.dp + 76.dp * (orbScale - 1.0f).coerceAtLeast(0f),
                ),
            )
            GradientWordmark(visible = visible)
            Spacer(Modifier.height(12.dp))

            // The greeting and chips fade out while About is open.
            AnimatedVisibility(
                visible = !aboutOpen,
                enter = fadeIn(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = greeting + caret(typing),
                        color = DalbeniaSummit.textSecondary,
                        fontSize = 15.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 22.sp,
                    )

                    Spacer(Modifier.height(22.dp))

                    if (showChips) {
                        // The fallback applies only when the list is empty. The index drives both
                        // the border offset and the entrance stagger, so order matters.
                        suggestions.ifEmpty { SUGGESTIONS }.forEachIndexed { index, suggestion ->
                            SuggestionChip(
                                suggestion = suggestion,
                                index = index,
                                borderShift = borderShift,
                                onSuggestion = onSuggestion,
                            )
                            Spacer(Modifier.height(10.dp))
                        }
                    }

                    Spacer(Modifier.height(24.dp))
                }
            }

            // Cross-fades against the greeting block above, so only one of the two is ever
            // expanded at a time.
            AnimatedVisibility(
                visible = aboutOpen,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
                content = ComposableSingletonsChatHero.chatHeroLambda,
            )
        }
    }
}

/**
 * The reference image itself, with a soft gradient halo behind so the asset's
 * white circle doesn't hard-edge into the background. Slightly smaller while
 * awakening, and scales for the About state.
 */
@Composable
private fun HeroOrb(
    materialize: Float,
    awakening: Boolean,
    extraScale: Float,
    visible: Boolean,
) {
    val floatY by rememberInfiniteTransition(label = "hero-float").animateFloat(
        initialValue = -6.0f,
        targetValue = 6.0f,
        animationSpec = infiniteRepeatable(
            tween(2600, easing = FastOutSlowInEasing),
            RepeatMode.Reverse,
        ),
        label = "hero-float-y",
    )

    Box(
        modifier = Modifier
            .size(210.dp)
            .graphicsLayer {
                // The About scale and the materialize bounce multiply. With About open and
                // materialize at 1.0, the orb is drawn at 1.5x.
                val scale = extraScale * materialize
                scaleX = scale
                scaleY = scale
                // floatY is read inside the layer block, so each float step updates the layer
                // without recomposing. Hidden heroes sit at offset 0.
                translationY = if (visible) floatY.dp.toPx() else 0f
                // Maps materialize to opacity, with the spring's overshoot above 1.0 clamped. For
                // example, 0.4 gives about 0.14, 0.65 gives 0.5, and 1.0 or more gives 1.
                alpha = ((materialize - 0.3f) / 0.7f).coerceIn(0f, 1f)
            },
        contentAlignment = Alignment.Center,
    ) {
        // Focal glow — smooth radial so there is no square halo; it lives outside
        // the circular-clipped logo so it fades gracefully.
        Box(
            modifier = Modifier
                .size(210.dp)
                .clip(CircleShape)
                .background(Brush.radialGradient(HeroGlow)),
        )
        // 164 or 170 dp inside the 210 dp glow leaves about 20 dp of halo on each side.
        Image(
            painter = painterResource(Res.drawable.aecodito),
            contentDescription = "AECODITO",
            modifier = Modifier
                .size(if (awakening) 164.dp else 170.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    }
}

@Composable
private fun GradientWordmark(visible: Boolean) {
    // Slow horizontal drift of the brand gradient across the name; frozen while
    // not visible.
    val drift by rememberInfiniteTransition(label = "wordmark").animateFloat(
        initialValue = -260.0f,
        targetValue = 260.0f,
        animationSpec = infiniteRepeatable(
            tween(3200, easing = LinearEasing),
            RepeatMode.Reverse,
        ),
        label = "wordmark-shift",
    )
    val shift = if (visible) drift else 0.0f

    // The gradient spans 280 px from shift. With shift from -260 to 260, the colors slide fully
    // across the name and back.
    val brush = Brush.linearGradient(
        colors = BrandGradient,
        start = Offset(shift, 0.0f),
        end = Offset(shift + 280.0f, 0.0f),
    )

    Text(
        text = "AECODITO",
        style = TextStyle(
            brush = brush,
            fontSize = 30.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = rememberDisplayFontFamily(),
            letterSpacing = (-0.5).sp,
        ),
    )
}

/** The version pill: gradient-bordered, filled with the surface color. */
@Composable
internal fun VersionChip(
    text: String,
) {
    // Clip comes before background so the fill follows the pill shape. Padding is applied last so
    // the text sits inside the border.
    Text(
        text = text,
        modifier = Modifier
            .clip(ChipShape)
            .border(
                width = 1.dp,
                brush = Brush.linearGradient(BrandGradient),
                shape = ChipShape,
            )
            .background(DalbeniaSummit.surface)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = DalbeniaSummit.textSecondary,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
    )
}

/**
 * One suggestion button with a drifting gradient border. The border brush is
 * offset by `index * 40.0f + borderShift`, and `bornIn` adds a staggered
 * entrance per index.
 */
@Composable
private fun SuggestionChip(
    suggestion: String,
    index: Int,
    borderShift: Float,
    onSuggestion: (String) -> Unit,
) {
    // Example: index 2 with borderShift 100 gives shift 180, and the gradient then spans 180 to
    // 400 px.
    val shift = index * 40.0f + borderShift
    val brush = Brush.linearGradient(
        colors = BrandGradient,
        start = Offset(shift, 0.0f),
        end = Offset(shift + 220.0f, 0.0f),
    )

    // Clip comes before clickable so the ripple stays inside the pill. Padding comes after
    // clickable so the whole pill is tappable.
    Text(
        text = suggestion,
        modifier = Modifier
            .bornIn(cascadeProgress("aecodito-chips", index * 70)) // Staggered entrance per chip.
            .clip(ChipShape)
            .border(width = 1.dp, brush = brush, shape = ChipShape)
            .background(DalbeniaSummit.surface)
            .clickable { onSuggestion(suggestion) }
            .padding(horizontal = 18.dp, vertical = 11.dp),
        color = DalbeniaSummit.primaryInk,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
    )
}

/** Blinking block caret while the greeting is being typed. */
@Composable
private fun caret(typing: Boolean): String {
    // State lives at the caller's position, so caret must be called unconditionally on each
    // composition.
    var on by remember { mutableStateOf(true) }
    // Keyed on typing, so a change cancels the blink loop and restarts the effect.
    LaunchedEffect(typing) {
        // When typing stops, the caret is hidden for good and the loop never starts.
        if (!typing) {
            on = false
            return@LaunchedEffect
        }
        // The loop runs until typing changes or the caret leaves composition. It flips every 450
        // ms, one full blink per 900 ms.
        while (true) {
            on = !on
            delay(450)
        }
    }
    // The leading space keeps the block off the greeting's last character.
    return if (on) " ▌" else ""
}
