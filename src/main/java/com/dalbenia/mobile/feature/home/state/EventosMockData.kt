/*
 * Groups one summit event with its agenda days and speakers into a single immutable value.
 */
package com.dalbenia.mobile.feature.home.state

data class EventosMockData(
    val event: SummitEvent,
    val agenda: List<AgendaDay>,
    val speakers: List<Speaker>,
)
