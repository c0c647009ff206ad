/*
 * Holds one session's display data as an immutable value, with speakers embedded as short
 * EventSpeakerRef entries rather than full EventSpeaker records.
 */
package com.dalbenia.mobile.domain.model

data class EventSession(
    val id: String,
    val time: String,
    val title: String,
    val badge: String,
    val badgeColor: String,
    val speakers: List<EventSpeakerRef>,
    val orgTag: String,
    val orgLogoUrl: String,
    val locationLabel: String,
    val isBreak: Boolean,
    val isLive: Boolean,
)
