/*
 * Actions the networking agenda can dispatch: loading and refreshing, enrolling in or leaving a
 * session by its id, dismissing an error, and lifecycle resume or pause.
 */
package com.dalbenia.mobile.feature.home.networking

sealed interface NetworkingAgendaIntent {
    data object Load : NetworkingAgendaIntent
    data object Refresh : NetworkingAgendaIntent
    data class Enroll(val sessionId: String) : NetworkingAgendaIntent
    data class Unenroll(val sessionId: String) : NetworkingAgendaIntent
    data object DismissError : NetworkingAgendaIntent
    data object Resume : NetworkingAgendaIntent
    data object Pause : NetworkingAgendaIntent
}
