/*
 * Serializable progress counters plus a tier label; each field has a zero or empty default, so
 * absent JSON keys still decode.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GraphStatsDto(
    val conceptsExplored: Int = 0,
    val mastered: Int = 0,
    val ejesCovered: Int = 0,
    val ejesTotal: Int = 0,
    val level: Int = 0,
    val tier: String = ""
)
