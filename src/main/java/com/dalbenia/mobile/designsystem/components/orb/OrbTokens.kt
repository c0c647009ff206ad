/*
 * Constant tuning values for the orb: scalar tokens for overflow, aura speed and intro timing,
 * plus a table of aura layer rows.
 */
package com.dalbenia.mobile.designsystem.components.orb

object OrbTokens {
    const val OVERFLOW = 1.8f
    const val AURA_SPEED = 60f

    const val INTRO_STAGGER_S = 0.45f
    const val INTRO_FADE_S = 1.2f
    const val INTRO_OVERLAY_DUR_S = 2.2f
    const val INTRO_OVERLAY_START_S = 0.3f

    /**
     * Eight rows, each with six floats.
     */
    val AURA_LAYERS = arrayOf(
        floatArrayOf(0.5f, -1f, 0.98f, 0.022f, 1.0f, 2f),
        floatArrayOf(0.75f, 1f, 0.96f, 0.028f, 0.93f, 4f),
        floatArrayOf(1f, -1f, 0.94f, 0.032f, 0.86f, 0f),
        floatArrayOf(0.6f, 1f, 0.92f, 0.025f, 0.80f, 1f),
        floatArrayOf(1.33f, -1f, 0.90f, 0.030f, 0.74f, 3f),
        floatArrayOf(0.35f, 1f, 0.88f, 0.035f, 0.68f, 2f),
        floatArrayOf(0.45f, -1f, 0.86f, 0.028f, 0.62f, 4f),
        floatArrayOf(0.8f, 1f, 0.84f, 0.033f, 0.56f, 1f),
    )
}
