/*
 * Decodes one ledger entry from JSON; every field has a default, so any missing key still decodes.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class LedgerEntryDto(
    val id: String = "",
    @JsonNames("eventType") val eventType: String = "",
    @JsonNames("xpDelta") val xpDelta: Int = 0,
    val multiplier: Double = 1.0,
    @JsonNames("createdAt") val createdAt: String = "",
)
