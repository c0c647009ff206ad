package com.dalbenia.mobile.domain.model

/**
 * A tool.
 *
 * @property id the tool's id.
 * @property name human-readable tool name.
 * @property slug url-safe identifier of the tool.
 * @property iconUrl icon URL, or null when the tool has no icon.
 * @property categories the category identifiers attached to the tool.
 */
data class Tool(
    val id: String,
    val name: String,
    val slug: String,
    val iconUrl: String?,
    val categories: List<String>,
)
