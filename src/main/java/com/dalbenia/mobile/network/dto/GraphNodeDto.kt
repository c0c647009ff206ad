/*
 * Serializable graph node; each property's default fills in when JSON omits that key.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GraphNodeDto(
    val ref: String = "",
    val label: String = "",
    val kind: String = "",
    val state: String = "",
    val relevance: Double = 0.0,
)
