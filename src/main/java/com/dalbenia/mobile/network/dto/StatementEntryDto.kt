/*
 * Describes one statement entry for decoding from JSON with kotlinx.serialization.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Every field has a default, so keys absent from the JSON decode to empty text or zero.
 */
@Serializable
data class StatementEntryDto(
    val id: String = "",
    val direction: String = "",
    val amount: Long = 0,
    val type: String = "",
    val reference: String = "",
    @JsonNames("createdAt") val createdAt: String = "",
)
