package com.dalbenia.mobile.designsystem.components.reward

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import kotlinx.coroutines.delay

/**
 * Drop-in celebration composable: confetti + pill banner, auto-hiding after a fixed delay
 * unless the banner is being pressed. The parent controls visibility via [show]; this
 * component animates the enter/exit and calls [onDismissed] once hidden.
 */
@Composable
fun RewardCelebration(
    show: Boolean,
    onDismissed: () -> Unit,
    modifier: Modifier = Modifier,
    title: String = "+50 AECoins",
    subtitle: String = "Onboarding completado",
    icon: RewardIcon? = RewardIcon.COIN,
    confetti: Boolean = true,
) {
    var bannerVisible by remember { mutableStateOf(false) }
    var particlesActive by remember { mutableStateOf(false) }
    var held by remember { mutableStateOf(false) }

    // Switches things on when shown, and hides them if show becomes false while still visible.
    LaunchedEffect(show) {
        if (show) {
            bannerVisible = true
            particlesActive = confetti
        } else if (bannerVisible) {
            bannerVisible = false
            delay(420L)
            particlesActive = false
            onDismissed()
        }
    }

    // Auto-hide after the hold window unless held open via onPress of the banner.
    LaunchedEffect(show, held) {
        if (!show) return@LaunchedEffect
        // Keying on held restarts this effect whenever a press begins or ends, so releasing starts
        // the full 3400 ms wait again rather than resuming.
        if (held) return@LaunchedEffect
        // Without a press, the time from show to onDismissed is 3400 + 420 = 3820 ms.
        delay(3400L)
        if (!bannerVisible) return@LaunchedEffect
        bannerVisible = false
        // Let the banner exit before stopping the confetti.
        delay(420L)
        particlesActive = false
        onDismissed()
    }

    // Clipping keeps the confetti from drawing outside this box.
    Box(modifier = modifier.fillMaxSize().clipToBounds()) {
        Confetti(
            running = particlesActive,
            modifier = Modifier.fillMaxSize(),
        )
        // Later Box children draw on top, so the banner sits above the confetti.
        AeCoinRewardBanner(
            visible = bannerVisible,
            onDismiss = {
                bannerVisible = false
                particlesActive = false
                onDismissed()
            },
            onInteractingChange = { held = it },
            title = title,
            subtitle = subtitle,
            icon = icon,
        )
    }
}
