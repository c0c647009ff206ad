/*
 * Serializable graph edge; defaults let decoding tolerate JSON missing any field.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GraphEdgeDto(
    val a: String = "",
    val b: String = "",
    val kind: String = "",
    val strength: Double = 0.0,
)
