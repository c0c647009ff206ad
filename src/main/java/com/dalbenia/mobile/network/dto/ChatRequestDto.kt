package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Body de la petición de chat.
 *
 * - `message`: pregunta activa del usuario.
 * - `history`: turnos previos en la conversación.
 * - `conversationId`: id de la conversación; `null` si aún no existe.
 */
@Serializable
data class ChatRequestDto(
    val message: String,
    val history: List<ChatTurnDto> = emptyList(),
    val conversationId: String? = null,
)
