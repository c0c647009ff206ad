/*
 * One scheduled agenda session with its time, speaker and Track.
 */
package com.dalbenia.mobile.feature.home.state

data class AgendaSession(
    val time: String,
    val title: String,
    val speaker: String,
    val track: Track,
)
