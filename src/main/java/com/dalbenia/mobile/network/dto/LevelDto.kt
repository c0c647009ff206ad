/*
 * Decodes one level from JSON; level must be present, while the other fields take defaults when
 * absent.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class LevelDto(
    val level: Int,
    @JsonNames("xpToNext") val xpToNext: Long = 0,
    @JsonNames("xpRequired") val xpRequired: Long = 0,
    val title: String = "",
)
