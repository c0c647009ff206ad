/*
 * Serializable wrapper holding one event; when the event field is absent, kotlinx.serialization
 * fills in a default EventDto().
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EventEnvelopeDto(
    val event: EventDto = EventDto(),
)
