/*
 * Serializable sponsor tier; field defaults let it decode even when the JSON omits keys.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SponsorTierDto(
    val id: String = "",
    val name: String = "",
    val color: String = "",
    val displayOrder: Int = 0,
)
