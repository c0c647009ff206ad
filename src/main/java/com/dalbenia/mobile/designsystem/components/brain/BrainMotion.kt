package com.dalbenia.mobile.designsystem.components.brain

/**
 * Mutable per-frame motion state — carried across frames.
 */
internal class BrainMotion {
    /**
     * All velocity and drag values start at zero, so a new instance begins at rest.
     */
    var yawVel: Float   = 0f
    var pitchVel: Float = 0f

    var yawDrag: Float   = 0f
    var pitchDrag: Float = 0f

    var introStart: Float         = -1f      // -1 = no intro started
    var dragging: Boolean         = false
    var errorMix: Float           = 0f
}
