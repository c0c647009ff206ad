package com.dalbenia.mobile.designsystem.components

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

// Entrada unificada: fade sutil + deslizamiento suave.

/**
 * Cuando es `false`, [rememberScreenEntrance] devuelve `false` y las entradas
 * de pantalla quedan suprimidas. Por defecto es `true`.
 */
val LocalScreenEntranceReady: ProvidableCompositionLocal<Boolean> = compositionLocalOf { true }

/** Eleva un elemento hacia su sitio (fade + slide de `slideOffset`). */
fun Modifier.appearOnEntrance(
    progress: Float,
    slideOffset: Dp = 16.dp,
): Modifier =
    this.graphicsLayer {
        alpha = progress
        // The offset shrinks to zero as progress reaches 1. At 0.5 with the default, the element
        // sits 8 dp low.
        translationY = slideOffset.toPx() * (1f - progress)
    }

/** Fade sin slide. */
fun Modifier.fadeOnEntrance(progress: Float): Modifier =
    this.graphicsLayer { alpha = progress }

/**
 * A 500 ms tween with FastOutSlowIn easing, where delayMs only shifts the start.
 */
fun entranceAnimSpec(delayMs: Int = 0): TweenSpec<Float> =
    tween(
        durationMillis = 500,
        delayMillis = delayMs,
        easing = FastOutSlowInEasing,
    )

/**
 * En `true` una vez que pasó el delay tras entrar en composición, siempre que
 * [LocalScreenEntranceReady] lo permita.
 */
@Composable
fun rememberScreenEntrance(delayMs: Long = 220L): Boolean {
    val ready = LocalScreenEntranceReady.current
    var screenMounted by remember { mutableStateOf(false) }
    // Keyed on Unit, the delay runs once per entry into composition. Ready is read on every
    // recomposition, so it can turn the result off again.
    LaunchedEffect(Unit) {
        if (delayMs > 0) delay(delayMs)
        screenMounted = true
    }
    return ready && screenMounted
}

/** Progreso 0 -> 1 para entradas escalonadas (stagger). */
@Composable
fun cascadeProgress(
    key: Any,
    delayMs: Int,
): Float {
    // The keyed state resets to false when key changes, so the animation replays from 0 for the
    // new key.
    var shown by remember(key) { mutableStateOf(false) }
    LaunchedEffect(key) { shown = true }
    return animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = tween(
            durationMillis = 360,
            delayMillis = delayMs,
            easing = FastOutSlowInEasing,
        ),
        label = "cascade",
    ).value
}

@Composable
fun entranceProgress(
    animate: Boolean,
    key: Any,
    delayMs: Int,
): Float = if (animate) cascadeProgress(key, delayMs) else 1f

/**
 * Nacimiento sutil de un token (estadística, item, tile): fade, escala
 * de 0.85 a 1 y entrada desde 10 dp más abajo.
 */
fun Modifier.bornIn(progress: Float): Modifier =
    graphicsLayer {
        alpha = progress
        // Scale is 0.85 at progress 0, 0.925 at 0.5 and 1 at 1.
        val s = 0.85f + 0.15f * progress
        scaleX = s
        scaleY = s
        translationY = (1f - progress) * 10.dp.toPx()
    }
