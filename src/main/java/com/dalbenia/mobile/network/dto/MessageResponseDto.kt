package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/** Generic `{ "message": "..." }` body. */
@Serializable
data class MessageResponseDto(val message: String)
