/*
 * Mutable intro state: passing intro = false starts it done at overlay opacity 0, otherwise undone
 * at opacity 1.
 */
package com.dalbenia.mobile.designsystem.components.orb

class OrbIntroState(intro: Boolean) {
    var done: Boolean = !intro
    var startTime: Float = 0f
    var started: Boolean = false
    var overlayOpacity: Float = if (intro) 1f else 0f

    val factors = FloatArray(5)
}
