/*
 * Maps one global progress fraction onto a single phase's own 0..1 range, using the phase's start
 * and length measured against a total.
 */
@file:JvmName("SplashTokensKt")

package com.dalbenia.mobile.splash

internal fun phaseProgress(
    globalProgress: Float,
    startMs: Long,
    durationMs: Long,
    totalMs: Long = SplashTokens.TotalMs,
): Float {
    // A zero or negative duration counts as already finished, which also avoids dividing by a
    // zero-width window.
    if (durationMs <= 0L) return 1f
    val phaseStart = startMs.toFloat() / totalMs
    val phaseEnd   = (startMs + durationMs).toFloat() / totalMs
    // For the slingshot with the default total, the window is 200/1520 ≈ 0.132 to 700/1520 ≈
    // 0.461, so a global value of 0.296 gives about 0.5.
    return when {
        globalProgress <= phaseStart -> 0f
        globalProgress >= phaseEnd   -> 1f
        else -> (globalProgress - phaseStart) / (phaseEnd - phaseStart)
    }
}
