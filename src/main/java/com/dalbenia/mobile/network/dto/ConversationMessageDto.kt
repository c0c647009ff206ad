/*
 * One conversation message decoded from JSON; defaults let absent keys decode as empty text, zero,
 * or a null turnId.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class ConversationMessageDto(
    val role: String = "",
    val content: String = "",
    @JsonNames("createdAt")
    val createdAt: Long = 0L,
    @JsonNames("turnId")
    val turnId: String? = null,
    val feedback: Int = 0,
)
