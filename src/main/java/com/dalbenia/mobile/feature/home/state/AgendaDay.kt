/*
 * One agenda day with display labels and its list of sessions.
 */
package com.dalbenia.mobile.feature.home.state

data class AgendaDay(
    val label: String,
    val dateLabel: String,
    val sessions: List<AgendaSession>,
)
