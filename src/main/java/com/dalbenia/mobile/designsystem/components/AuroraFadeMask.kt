/*
 * Builds a vertical brush that is opaque black from the top down to a fraction of the height, then
 * fades to transparent, and reuses it while both inputs repeat.
 */
package com.dalbenia.mobile.designsystem.components

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** Reusable vertical-fade [Brush] that caches until inputs change. */
internal class AuroraFadeMask {
    private var cached: Brush? = null
    /**
     * The -1 starting values never equal real inputs, and cached starts null, so the first call
     * always builds a brush.
     */
    private var lastHeight = -1f
    private var frac = -1f

    fun brush(height: Float, fraction: Float): Brush {
        cached?.let { existing ->
            if (lastHeight == height && frac == fraction) return existing
        }
        return Brush.verticalGradient(
            0f to Color.Black,
            fraction to Color.Black,
            1f to Color.Transparent,
            startY = 0f,
            endY = height,
        ).also {
            cached = it
            lastHeight = height
            frac = fraction
        }
    }
}
