/*
 * Serializable float values x, y, w, h and r, each decoding to zero when its key is absent.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ZonePositionDto(
    val x: Float = 0f,
    val y: Float = 0f,
    val w: Float = 0f,
    val h: Float = 0f,
    val r: Float = 0f,
)
