package com.dalbenia.mobile.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import com.dalbenia.mobile.common.PlatformAccessibility
import com.dalbenia.mobile.designsystem.components.LocalScreenEntranceReady
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * Boot gate: runs [bootstrap] through [controller] and keeps the destination
 * [content] composed underneath a branded [DalbeniaSplash] overlay.
 *
 * Once the splash completes, [LocalScreenEntranceReady] is set for [content] and
 * the overlay's alpha fades from 1 to 0 in 200 ms; the overlay is removed when
 * that fade reaches 0.
 */
@Composable
fun SplashGate(
    controller: SplashController,
    accessibility: PlatformAccessibility,
    bootstrap: suspend () -> Unit = {},
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val state by controller.state.collectAsStateMultiplatform(SplashState.Idle)
    // Read once per composition entry, so a reduced-motion setting changed while the splash is
    // showing is not picked up.
    val reducedMotion = remember { accessibility.reducedMotionEnabled }
    val splashCompleted = state is SplashState.Complete

    // Keyed on Unit, so recomposition never restarts bootstrap; it runs again only if SplashGate
    // leaves and re-enters composition.
    LaunchedEffect(Unit) { controller.run(bootstrap) }

    // Branded splash fade-out: alpha 1→0 in 200 ms on completion.
    val splashAlpha = remember { Animatable(1f) }
    // Per-mark progress (0f→1f) driving the wave-fill animation.
    // Linear over 1520 ms, or 600 ms under reduced motion.
    val progressAnim = remember { Animatable(0f) }
    val splashRunning = state is SplashState.Running
    // Leaving Running cancels this effect, which can stop the fill part-way, for example when
    // bootstrap ends before 1520 ms.
    LaunchedEffect(splashRunning) {
        if (splashRunning) {
            val dur = if (reducedMotion) {
                600L
            } else {
                1520L
            }
            progressAnim.animateTo(1f, tween(durationMillis = dur.toInt(), easing = LinearEasing))
        }
    }
    LaunchedEffect(splashCompleted) {
        if (splashCompleted) {
            splashAlpha.animateTo(
                targetValue = 0f,
                animationSpec = tween(
                    durationMillis = 200,
                    easing = SplashTokens.ExitEasing,
                ),
            )
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        // Content stays in composition from the first frame; entrance is signalled once the splash completes.
        CompositionLocalProvider(LocalScreenEntranceReady provides splashCompleted) {
            content()
        }
        // Splash overlay fades out as one unit.
        if (splashAlpha.value > 0f) {
            // Once complete, the fill is forced to 1f, so a fill cut short by that cancellation
            // still shows full during the fade.
            val liquidProgress = if (state is SplashState.Complete) 1f else progressAnim.value
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = splashAlpha.value },
            ) {
                DalbeniaSplash(
                    progress = liquidProgress,
                    reducedMotion = reducedMotion,
                )
            }
        }
    }
}

// Collects a StateFlow into Compose state scoped to the composition,
// without depending on a platform lifecycle owner.
@Composable
private fun <T> StateFlow<T>.collectAsStateMultiplatform(
    initial: T,
): State<T> {
    // The initial value shows only until collection starts, because a StateFlow emits its current
    // value to each new collector.
    val state = remember { mutableStateOf(initial) }
    LaunchedEffect(this) {
        this@collectAsStateMultiplatform.collectLatest { state.value = it }
    }
    return state
}
