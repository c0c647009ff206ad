/*
 * Typed, colored zone rectangle set by x, y, w and h, with a default corner radius of 0.1.
 */
package com.dalbenia.mobile.domain.model

data class EventZone(
    val id: String,
    val label: String,
    val colorHex: String,
    val zoneType: String,
    val x: Float,
    val y: Float,
    val w: Float,
    val h: Float,
    val borderRadius: Float = 0.1f,
)
