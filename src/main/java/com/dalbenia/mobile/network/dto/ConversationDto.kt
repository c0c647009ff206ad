/*
 * Holds one conversation's summary as a kotlinx.serialization data class that maps to and from a
 * JSON object.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Every property has a default, so a JSON object missing keys still decodes: strings become empty,
 * numbers zero, starred false and matchTurnId null.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ConversationDto(
    val id: String = "",
    val title: String = "",
    @JsonNames("lastMessage")
    val lastMessage: String = "",
    @JsonNames("messageCount")
    val messageCount: Int = 0,
    val starred: Boolean = false,
    @JsonNames("createdAt")
    val createdAt: Long = 0,
    @JsonNames("lastAt")
    val lastAt: Long = 0,
    @JsonNames("matchTurnId")
    val matchTurnId: String? = null,
)
