/*
 * Draws the session at an index as a SessionCard. The card is marked popular when its id equals
 * topPopularId, and marked busy while the agenda state's inFlight set holds its id.
 */
package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.dalbenia.mobile.domain.model.NetworkingSession

private class SessionItem(
    private val items: List<Any?>,
    private val maxRegistered: Int,
    private val topPopularId: String,
    private val agendaVm: NetworkingAgendaViewModel,
    private val agendaDelegate: State<NetworkingAgendaUiState>,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val s = items[index] as NetworkingSession
        val isPopular = s.sessionId == topPopularId
        // Reading the State value during composition makes this item recompose when inFlight
        // changes.
        val inFlight = agendaDelegate.value.inFlight.contains(s.sessionId)
        SessionCard(s, maxRegistered, isPopular, inFlight, {
            // This toggles enrollment: an enrolled session sends Unenroll, and any other session
            // sends Enroll, both with its sessionId.
            agendaVm.onIntent(
                if (s.enrolled) NetworkingAgendaIntent.Unenroll(s.sessionId)
                else NetworkingAgendaIntent.Enroll(s.sessionId)
            )
        })
    }
}
