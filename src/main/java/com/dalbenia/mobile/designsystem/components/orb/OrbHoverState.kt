/*
 * Holds mutable hover values: two coordinate pairs, an active flag, and scale, aura and colorT
 * factors.
 */
package com.dalbenia.mobile.designsystem.components.orb

class OrbHoverState {
    var mx: Float = 0f; var my: Float = 0f
    var smx: Float = 0f; var smy: Float = 0f
    var active: Boolean = false
    var scale: Float = 1f
    var aura: Float = 1f
    var colorT: Float = 0f
}
