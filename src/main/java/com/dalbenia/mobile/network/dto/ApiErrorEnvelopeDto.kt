package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * The error envelope: a `status` with an `error` object.
 * `requestId`/`timestamp` are optional.
 */
@Serializable
data class ApiErrorEnvelopeDto(
    val requestId: String? = null,
    val timestamp: String? = null,
    val status: String,
    val error: ApiErrorBodyDto,
)
