package com.dalbenia.mobile.testing

import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.util.DisplayMetrics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLegacyBitmap

/**
 * Robolectric's legacy graphics (the mode of the tests: Arm has no native graphics) lacks the bitmap
 * factory that Compose's vector icons cache themselves in, so a window with icons can't be drawn. This
 * hands them a legacy bitmap, so a test can draw a whole window: `@Config(shadows = [LegacyVectorBitmap::class])`.
 */
@Implements(Bitmap::class)
class LegacyVectorBitmap : ShadowLegacyBitmap() {
    companion object {
        @JvmStatic
        @Implementation
        fun createBitmap(display: DisplayMetrics?, width: Int, height: Int, config: Bitmap.Config, hasAlpha: Boolean, colorSpace: ColorSpace): Bitmap =
            Bitmap.createBitmap(width, height, config, hasAlpha, colorSpace)
    }
}
