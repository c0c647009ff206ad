/*
 * Immutable value with a session id, title, location and an integer count.
 */
package com.dalbenia.mobile.domain.model

data class NetworkingRankingItem(
    val sessionId: String,
    val title: String,
    val location: String,
    val registered: Int,
)
