/*
 * Generic JSON response envelope that wraps a typed data payload with request id, timestamp,
 * status and optional metadata.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * JsonNames requires this opt-in; metadata defaults to null so responses without it still decode.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ApiResponseDto<T>(
    @JsonNames("requestId")
    val requestId: String,
    val timestamp: String,
    val status: String,
    val data: T,
    val metadata: ApiMetadataDto? = null,
)
