/*
 * Display data for an event card. daysRemaining is nullable, so a card may have no day count.
 */
package com.dalbenia.mobile.feature.home.state

data class EventCard(
    val title: String,
    val dateRange: String,
    val location: String,
    val daysRemaining: Int?,
)
