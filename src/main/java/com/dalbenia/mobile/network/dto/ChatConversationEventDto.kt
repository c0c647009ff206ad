package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Payload del evento de conversación del chat.
 *
 *  - `id`: identificador de la conversación.
 */
@Serializable
data class ChatConversationEventDto(
    val id: String = "",
)
