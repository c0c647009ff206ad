/*
 * Immutable value describing a session whose times stay plain strings; only endsAt may be null,
 * and activePolls defaults to zero when omitted.
 */
package com.dalbenia.mobile.domain.model

data class NetworkingSession(
    val sessionId: String,
    val title: String,
    val location: String,
    val type: String,
    val startsAt: String,
    val endsAt: String?,
    val registered: Int,
    val capacity: Int,
    val tags: List<String>,
    val enrolled: Boolean,
    val activePolls: Int = 0,
)
