package com.dalbenia.mobile.platform

import android.content.Context
import android.provider.Settings

import com.dalbenia.mobile.common.PlatformAccessibility

/**
 * Android implementation of [PlatformAccessibility].
 *
 * Reads `Settings.Global.TRANSITION_ANIMATION_SCALE` — when the user has set it to 0,
 * system animations are effectively disabled and reduced motion is reported.
 */
class AndroidPlatformAccessibility(private val context: Context) : PlatformAccessibility {

    override val reducedMotionEnabled: Boolean
        get() = try {
            // Without a default, getFloat throws when the setting is absent. The catch below then
            // reports false, so animations stay on.
            val scale = Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.TRANSITION_ANIMATION_SCALE,
            )
            // Only an exact zero counts. Any nonzero scale, even 0.5, keeps full motion.
            scale == 0f
        } catch (_: Throwable) {
            // On any failure, default to false (don't suppress animations unexpectedly)
            false
        }
}
