/*
 * Reports whether the device asks for reduced motion.
 */
package com.dalbenia.mobile.common

interface PlatformAccessibility {
    val reducedMotionEnabled: Boolean
}
