/*
 * Holds a tool record for kotlinx.serialization, where a missing iconUrl decodes as null and
 * missing categories decode as an empty list.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class ToolResponseDto(
    val id: String,
    val name: String,
    val slug: String,
    val iconUrl: String? = null,
    val categories: List<String> = emptyList(),
)
