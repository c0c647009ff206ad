package com.dalbenia.mobile.splash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.dalbenia.mobile.designsystem.DalbeniaBrand
import com.dalbenia.mobile.splash.components.BrandDotStage

/**
 * DalbeniaSplash — the public entry point for the animated splash screen.
 *
 * Composes a full-screen indigo background containing a centered [BrandDotStage] that
 * renders the brand-dot animation.
 *
 * The current position in the timeline is driven entirely by the [progress] parameter,
 * from which the white-ring, dot-flight and collapse sub-progress values are derived.
 *
 * In [reducedMotion] the dot is rendered already landed, without the slingshot arc.
 *
 * This composable is controlled entirely by its parent — it does NOT advance [progress]
 * on its own. Drive the animation from a [SplashController] or from a static
 * progress value in previews.
 *
 * @param progress 0f..1f — drives the full timeline
 * @param reducedMotion When true, skips the slingshot motion of the dot
 * @param modifier Optional modifier for the outer container
 */
@Composable
fun DalbeniaSplash(
    progress: Float,
    reducedMotion: Boolean,
    modifier: Modifier = Modifier,
) {
    // Derive per-phase progress values from the single [progress] driver.
    val whiteRingProgress = phaseProgress(progress, startMs = 0L, durationMs = 200L)
    val dotFlyProgress    = phaseProgress(progress, startMs = 200L, durationMs = 500L)
    // Reduced motion passes a fully landed dot (1f) whatever the progress. Otherwise the phase
    // value is clamped so the easing only sees 0..1, even before or after the dot phase.
    val dotLandProgress   = if (reducedMotion) 1f else SplashTokens.SlingshotEasing.transform(dotFlyProgress.coerceIn(0f, 1f))
    // Collapse begins 20 after the dot phase ends (200 + 500 = 700) and ends at 720 + 600 = 1320.
    val collapseProgress  = phaseProgress(progress, startMs = 720L, durationMs = 600L)
    // Same clamping as the dot, so values outside the collapse window hold at the start or end of
    // the easing.
    val collapseEased     = SplashTokens.ExpansionEasing.transform(collapseProgress.coerceIn(0f, 1f))

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(DalbeniaBrand.IndigoCore),
        contentAlignment = Alignment.Center,
    ) {
        // Each lambda returns a value fixed in this composition. A new progress reaches
        // BrandDotStage only when DalbeniaSplash recomposes.
        BrandDotStage(
            entranceAlpha     = { whiteRingProgress },
            slingshotProgress = { dotLandProgress },
            expansionProgress = { collapseEased },
        )
    }
}

/** Preview composable showing the splash at a fixed progress. */
@Composable
fun DalbeniaSplashPreview(
    progress: Float = 1f,
    reducedMotion: Boolean = false,
) {
    DalbeniaSplash(
        progress = progress,
        reducedMotion = reducedMotion,
    )
}
