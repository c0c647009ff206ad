/*
 * Event summary text plus separate day, hour and minute counts.
 */
package com.dalbenia.mobile.feature.home.state

data class SummitEvent(
    val title: String,
    val tagline: String,
    val dateRange: String,
    val location: String,
    val days: Int,
    val hours: Int,
    val minutes: Int,
)
