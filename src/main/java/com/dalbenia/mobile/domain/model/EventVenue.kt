/*
 * Venue with a map image and zones; the maps link and reference default to empty, and the
 * coordinates default to null.
 */
package com.dalbenia.mobile.domain.model

data class EventVenue(
    val id: String,
    val name: String,
    val address: String,
    val mapImageUrl: String,
    val mapsUrl: String = "",
    val reference: String = "",
    val lat: Double? = null,
    val lng: Double? = null,
    val zones: List<EventZone>,
)
