/*
 * Shows a pill-shaped reward banner that slides down from above the status bar when visible
 * becomes true and slides back up when it becomes false. Three Animatables share the work: reveal
 * (0 to 1) sets position, scale and alpha; drag holds the user's vertical offset in pixels; sheen
 * moves a highlight across the pill once after each appearance. On drag release, the banner either
 * animates to its hidden offset and then calls onDismiss, or springs back to rest.
 * onInteractingChange reports true when a drag starts and false when it ends.
 */
package com.dalbenia.mobile.designsystem.components.reward

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import com.dalbenia.mobile.designsystem.AeCoinPalette
import kotlinx.coroutines.launch
import kotlin.ranges.coerceIn

/**
 * Banner deslizante de recompensa en estilo Dynamic Island estilizado.
 * Aparece desde debajo del notch y se desliza hacia arriba al ocultarse.
 * Sigue el drag del usuario (gated por distancia, no solo velocidad) y un
 * shimmer recorre la píldora al revelarse.
 */
@Composable
fun AeCoinRewardBanner(
    visible: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    onInteractingChange: (Boolean) -> Unit = {},
    title: String = "+50 AECoins",
    subtitle: String = "Onboarding completado",
    icon: RewardIcon? = RewardIcon.COIN,
) {
    val density = LocalDensity.current
    // Resting distance of the pill from the top: the status bar inset plus a 6dp gap.
    val topPad = WindowInsets.statusBars.asPaddingValues().calculateTopPadding() + 6.dp
    val topPadPx = with(density) { topPad.toPx() }

    // Measured pixel height of the pill, set by onSizeChanged; it is 0 until the first layout, so
    // until then hiddenOffset covers only topPadPx.
    var bannerHeight by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val reveal = remember { Animatable(0f) }
    val drag = remember { Animatable(0f) }
    val sheen = remember { Animatable(1f) }

    // Restarts each time visible changes, cancelling any reveal still running. On show, drag is
    // snapped to 0 so a banner last dismissed by a swipe, with drag left at hiddenOffset, does not
    // reappear shifted up.
    LaunchedEffect(visible) {
        if (visible) drag.snapTo(0f)
        reveal.animateTo(
            targetValue = if (visible) 1f else 0f,
            animationSpec = if (visible) {
                tween(durationMillis = 520, easing = FastOutSlowInEasing)
            } else {
                tween(durationMillis = 380, easing = FastOutLinearInEasing)
            },
        )
    }

    // Shimmer: recorre la píldora una vez tras la aparición.
    LaunchedEffect(visible) {
        // On hide the sheen is left where it is.
        if (!visible) return@LaunchedEffect
        sheen.snapTo(0f)
        // The 540ms delay starts the sweep just after the 520ms reveal tween finishes.
        sheen.animateTo(1f, tween(durationMillis = 900, delayMillis = 540, easing = FastOutSlowInEasing))
    }

    // Offset that puts the pill's bottom edge at the top of the screen; for example, topPadPx 100
    // and height 120 give -220, so maxUp is 220.
    val hiddenOffset = -(topPadPx + bannerHeight)
    val maxUp = -hiddenOffset // distancia máxima hacia arriba

    // progreso del drag hacia arriba (0..1), usado para encoger y desvanecer la píldora y decidir el cierre
    fun upProgress(): Float =
        if (maxUp > 0f) (-drag.value / maxUp).coerceIn(0f, 1f) else 0f

    // A delta that would push the pill below rest (next > 0) is applied at 40%, so 10px becomes
    // 4px; upward deltas are applied in full. The snap runs in a coroutine because this callback
    // cannot suspend.
    val dragState = rememberDraggableState { delta ->
        val next = drag.value + delta
        // resistencia suave al arrastrar por debajo de la posición de reposo
        val resisted = if (next > 0f) delta * 0.4f else delta
        scope.launch { drag.snapTo(drag.value + resisted) }
    }

    // clipToBounds cuts off the pill wherever it is translated above the container's top edge.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = topPad)
                .onSizeChanged { bannerHeight = it.height }
                .graphicsLayer {
                    // Reading the Animatables inside graphicsLayer updates the layer as they
                    // change; p is 0 at rest and 1 when dragged up by maxUp.
                    val p = upProgress()
                    // At reveal 0 the pill sits at hiddenOffset, at reveal 1 it sits at 0, and the
                    // drag offset is added on top.
                    translationY = lerp(hiddenOffset.toFloat(), 0f, reveal.value) + drag.value
                    // Base scale runs from 0.5 when hidden to 1 when shown, and a full upward drag
                    // shrinks it further to 34%.
                    val base = lerp(0.5f, 1f, reveal.value)
                    scaleX = base * lerp(1f, 0.34f, p)
                    scaleY = base * lerp(1f, 0.34f, p)
                    // Alpha reaches 1 once reveal passes 0.625 (1 / 1.6) and drops to 0.2 at full
                    // upward drag.
                    alpha = (reveal.value * 1.6f).coerceIn(0f, 1f) * lerp(1f, 0.2f, p)
                    // Scaling around the top center makes the pill shrink toward the top of the
                    // screen instead of toward its middle.
                    transformOrigin = TransformOrigin(0.5f, 0f)
                }
                .draggable(
                    state = dragState,
                    orientation = Orientation.Vertical,
                    onDragStarted = { onInteractingChange(true) },
                    onDragStopped = { velocity ->
                        // Cierra si deslizó más del 50% de la distancia de ocultado hacia arriba,
                        // o por flick rápido; si no, rebota de vuelta a reposo.
                        val shouldDismiss = upProgress() > 0.5f || velocity < -900f
                        if (shouldDismiss) {
                            onInteractingChange(false)
                            scope.launch {
                                // With reveal still at 1, animating drag to hiddenOffset moves the
                                // pill fully off screen. onDismiss runs only after this finishes;
                                // if visible then turns false, drag stays at hiddenOffset until
                                // the next show resets it.
                                drag.animateTo(
                                    targetValue = hiddenOffset.toFloat(),
                                    animationSpec = tween(220, easing = FastOutLinearInEasing),
                                )
                                onDismiss()
                            }
                        } else {
                            onInteractingChange(false)
                            scope.launch {
                                // A damping ratio of 0.5 lets the spring overshoot, so the pill
                                // bounces past rest before settling.
                                drag.animateTo(
                                    targetValue = 0f,
                                    animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
                                )
                            }
                        }
                    },
                )
                .shadow(
                    elevation = 16.dp,
                    shape = RoundedCornerShape(50),
                    spotColor = Color.Black.copy(alpha = 0.45f),
                )
                .clip(RoundedCornerShape(50))
                .background(AeCoinPalette.BannerInk)
                .drawWithContent {
                    // Content is drawn first so the highlight sits over the icon and text, and the
                    // earlier clip keeps it inside the pill shape.
                    drawContent()
                    // Shimmer: barrido diagonal luminoso de izquierda a derecha.
                    val t = sheen.value
                    val w = size.width
                    // The band's left edge moves from -0.6w to 1.15w. At sheen 1, its value before
                    // any reveal and after a sweep, the band lies past the right edge and nothing
                    // shows.
                    val start = lerp(-w * 0.6f, w * 1.15f, t)
                    drawRect(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.White.copy(alpha = 0.28f),
                                Color.Transparent,
                            ),
                            start = Offset(start, 0f),
                            end = Offset(start + w * 0.45f, size.height),
                        ),
                    )
                }
                .padding(start = 12.dp, top = 9.dp, end = 16.dp, bottom = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null icon leaves only the two text lines in the row.
            when (icon) {
                RewardIcon.COIN -> AeCoinDisc(size = 34.dp)
                RewardIcon.STREAK -> StreakDisc(size = 34.dp)
                RewardIcon.SUCCESS -> SuccessDisc(size = 34.dp)
                null -> Unit
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(1.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = subtitle,
                    color = Color.White.copy(alpha = 0.72f),
                    fontSize = 12.sp,
                )
            }
        }
    }
}
