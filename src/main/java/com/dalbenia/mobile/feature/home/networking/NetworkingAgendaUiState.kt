/*
 * Immutable state for a networking agenda screen, holding sessions plus loading, refresh, pause
 * and error flags.
 */
package com.dalbenia.mobile.feature.home.networking

import com.dalbenia.mobile.domain.model.NetworkingSession

/**
 * The defaults describe a first load: loading is true, with no sessions and no error.
 */
data class NetworkingAgendaUiState(
    val loading: Boolean = true,
    val failed: Boolean = false,
    val sessions: List<NetworkingSession> = emptyList(),
    /** Sessions with a request still in flight. */
    val inFlight: Set<String> = emptySet(),
    val paused: Boolean = false,
    val refreshing: Boolean = false,
    val error: String? = null,
)
