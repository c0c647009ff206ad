package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * // WHAT: Check-in request body carrying the QR token and device info.
 * // HOW: qrToken is required; device defaults to an empty map.
 */
@Serializable
data class CheckinRequest(
    val qrToken: String,
    val device: Map<String, String> = emptyMap(),
)
