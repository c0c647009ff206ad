/*
 * Mutable press state: a pressing flag, charge and timing values, and the shockwave list that
 * OrbShockwaves reads to draw rings.
 */
package com.dalbenia.mobile.designsystem.components.orb

class OrbPressState {
    var pressing: Boolean = false
    var charge: Float = 0f
    var pressStart: Float = 0f
    var releaseTime: Float = 0f
    var releaseCharge: Float = 0f
    var released: Boolean = false
    val shockwaves: MutableList<OrbShockwave> = mutableListOf()
}
