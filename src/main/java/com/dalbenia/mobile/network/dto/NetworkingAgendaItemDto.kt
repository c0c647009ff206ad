/*
 * Carries one networking agenda entry through kotlinx.serialization; every field has a default, so
 * keys missing from the input decode as empty, zero, false or null.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NetworkingAgendaItemDto(
    val sessionId: String = "",
    val title: String = "",
    val location: String = "",
    val type: String = "",
    val startsAt: String = "",
    val endsAt: String? = null,
    val registered: Int = 0,
    val capacity: Int = 0,
    val tags: List<String> = emptyList(),
    val enrolled: Boolean = false,
    val activePolls: Int = 0
)
