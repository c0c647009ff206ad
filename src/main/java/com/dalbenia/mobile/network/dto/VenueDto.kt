/*
 * Venue record for kotlinx.serialization; defaults turn absent JSON keys into empty strings or no
 * zones.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Missing coordinates decode as null, not zero.
 */
@Serializable
data class VenueDto(
    val id: String = "",
    val name: String = "",
    val address: String = "",
    val mapImageUrl: String = "",
    val mapsUrl: String = "",
    val reference: String = "",
    val lat: Double? = null,
    val lng: Double? = null,
    val zones: List<ZoneDto> = emptyList()
)
