/*
 * Condensed speaker data, stored once per entry in EventSession.speakers.
 */
package com.dalbenia.mobile.domain.model

data class EventSpeakerRef(
    val name: String,
    val initials: String,
    val country: String,
    val photoUrl: String,
)
