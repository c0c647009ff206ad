/*
 * Math helpers for the orb: easing curves that map a progress value t to an eased value, and a
 * colour matrix for contrast. easeOutCubic sets the shockwave radius in OrbShockwaves.
 */
@file:JvmName("OrbTokensKt")

package com.dalbenia.mobile.designsystem.components.orb

import androidx.compose.ui.graphics.ColorMatrix

// ── Easing helpers ────────────────────────────────────────────────────────────
fun easeOutCubic(t: Float) = 1f - (1f - t) * (1f - t) * (1f - t)
/**
 * Gives 0 at t = 0 and 1 at t = 1, but goes above 1 between them, about 1.09 at t = 0.5, so it
 * overshoots before it settles.
 */
fun easeOutBack(t: Float): Float {
    val s = 1.70158f
    val t2 = t - 1f
    return t2 * t2 * ((s + 1f) * t2 + s) + 1f
}

// ── Color matrix ───────────────────────────────────────────────────────────────
fun contrastColorMatrix(c: Float): ColorMatrix {
    // Scales RGB by c around mid-grey (offset keeps 127.5 fixed)
    val t = (1f - c) * 0.5f * 255f
    // c = 1 gives the identity, c = 0 maps every colour channel to 127.5, and c = 2 doubles the
    // distance from mid-grey with an offset of -127.5; alpha is never changed.
    return ColorMatrix(floatArrayOf(
        c, 0f, 0f, 0f, t,
        0f, c, 0f, 0f, t,
        0f, 0f, c, 0f, t,
        0f, 0f, 0f, 1f, 0f
    ))
}
