/*
 * Serializable action: type tag plus optional raw JSON payload, null when absent.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ApiActionDto(
    val type: String,
    val data: JsonElement? = null
)
