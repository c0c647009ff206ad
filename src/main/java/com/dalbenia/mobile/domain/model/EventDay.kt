/*
 * Bundles one day's event sessions with its date, kept as separate strings.
 */
package com.dalbenia.mobile.domain.model

data class EventDay(
    val isoDate: String,
    val dayNum: String,
    val month: String,
    val weekday: String,
    val sessions: List<EventSession>
)
