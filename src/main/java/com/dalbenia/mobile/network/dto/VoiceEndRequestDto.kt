/*
 * Serializable request carrying one session id, defaulted so decoding tolerates its absence.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class VoiceEndRequestDto(
    val sessionId: String = "",
)
