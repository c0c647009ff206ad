/*
 * Immutable record of one ring: start time, charge and duration, all in the draw clock's units.
 */
package com.dalbenia.mobile.designsystem.components.orb

class OrbShockwave(
    val startTime: Float,
    val charge: Float,
    val duration: Float,
)
