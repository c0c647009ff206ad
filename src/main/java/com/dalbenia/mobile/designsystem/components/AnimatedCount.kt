/*
 * Returns an Int that eases from 0 up to target with a FastOutSlowIn tween, after an optional
 * delay, and re-animates when target changes.
 */
package com.dalbenia.mobile.designsystem.components

import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

@Composable
fun rememberAnimatedInt(
    target: Int,
    durationMs: Int = 900,
    delayMs: Int = 0,
): Int {
    // The flag is keyed on target, so each new target starts false and aims the animation at 0
    // until the effect below flips it on.
    val started = remember(target) { mutableStateOf(false) }
    LaunchedEffect(target) { started.value = true }
    val value by animateIntAsState(
        targetValue = if (started.value) target else 0,
        animationSpec = tween(
            durationMillis = durationMs,
            delayMillis = delayMs,
            easing = FastOutSlowInEasing,
        ),
        label = "animated-int",
    )
    return value
}
