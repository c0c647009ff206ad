/*
 * Serializable wrapper for an agenda payload; a missing sessions field decodes as an empty list.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NetworkingAgendaResponseDto(
    val sessions: List<NetworkingAgendaItemDto> = emptyList()
)
