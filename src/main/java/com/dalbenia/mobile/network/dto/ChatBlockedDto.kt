package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Payload del evento de bloqueo del chat.
 *
 *  - `message`: texto de error a mostrar.
 *  - `retryAfter`: tiempo de espera antes de poder reintentar.
 */
@Serializable
data class ChatBlockedDto(
    val message: String = "",
    val retryAfter: Int = 0,
)
