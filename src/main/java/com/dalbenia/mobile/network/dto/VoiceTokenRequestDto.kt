package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Body de la petición del token de voz. Solo lleva la voz.
 */
@Serializable
data class VoiceTokenRequestDto(
    val voice: String = "",
)
