package com.dalbenia.mobile.network.plugin

import kotlinx.serialization.Serializable

/**
 * Flat error body of the shape `{"error": "<code>", "message": "<text>"}`,
 * distinct from [ApiErrorEnvelopeDto]. Both fields are optional.
 */
@Serializable
internal data class EventsErrorDto(
    val error: String? = null,
    val message: String? = null,
)
