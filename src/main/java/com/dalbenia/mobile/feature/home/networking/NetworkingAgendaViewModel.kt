/*
 * Keeps the networking agenda screen's state in one StateFlow and turns each intent into updates
 * of that state. Loading fetches the agenda from the repository. The first Load also starts a
 * background loop that reloads silently every POLL_MS unless the screen is paused or an enrollment
 * is pending. Enrolling or unenrolling edits the local session at once and marks it in inFlight,
 * then calls the repository. The result either adopts the server's registered count or restores
 * the pre-tap snapshot with an error message.
 */
package com.dalbenia.mobile.feature.home.networking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.repository.NetworkingRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Agenda de networking: carga las sesiones, aplica inscripción OPTIMISTA (el contador se ajusta al
 * toque y se revierte si el backend falla — el conflicto "sesión llena" muestra aviso) y refresca el cupo
 * cada [POLL_MS] mientras no esté en pausa.
 */
class NetworkingAgendaViewModel(
    private val networking: NetworkingRepository,
    private val logger: KmpLogger,
) : ViewModel() {

    private val _state = MutableStateFlow(NetworkingAgendaUiState())
    val state: StateFlow<NetworkingAgendaUiState> = _state.asStateFlow()

    /**
     * Holds the single polling loop, so repeated Load intents reuse the running job instead of
     * launching a second one.
     */
    private var pollJob: Job? = null

    fun onIntent(intent: NetworkingAgendaIntent) {
        when (intent) {
            // Load both fetches and starts polling, while Refresh only fetches, so polling begins
            // only after a first Load.
            NetworkingAgendaIntent.Load -> {
                loadAgenda()
                startPolling()
            }
            NetworkingAgendaIntent.Refresh -> loadAgenda()
            is NetworkingAgendaIntent.Enroll -> setEnrolled(intent.sessionId, enroll = true)
            is NetworkingAgendaIntent.Unenroll -> setEnrolled(intent.sessionId, enroll = false)
            NetworkingAgendaIntent.DismissError -> _state.update { it.copy(error = null) }
            // Pause and Resume only flip a flag that the poll loop reads; the loop keeps running
            // but skips reloads while paused.
            NetworkingAgendaIntent.Pause -> _state.update { it.copy(paused = true) }
            NetworkingAgendaIntent.Resume -> _state.update { it.copy(paused = false) }
        }
    }

    private fun startPolling() {
        if (pollJob?.isActive == true) return
        pollJob = viewModelScope.launch {
            // Stops when viewModelScope is cancelled, which happens when the ViewModel is cleared.
            while (isActive) {
                delay(POLL_MS)
                // Skipping while inFlight is non-empty keeps a reload from overwriting an
                // optimistic count before its request answers.
                if (!_state.value.paused && _state.value.inFlight.isEmpty()) loadAgenda(refreshing = true)
            }
        }
    }

    private fun loadAgenda(refreshing: Boolean = false) {
        // Shows the full loading state only when there is nothing to display yet; existing
        // sessions stay visible during a manual reload.
        if (!refreshing) _state.update { it.copy(loading = it.sessions.isEmpty(), refreshing = false) }
        viewModelScope.launch {
            // refreshing=true = polling silencioso (sin indicador de carga); si falla se conservan los datos anteriores.
            when (val result = networking.agenda()) {
                is AppResult.Success -> _state.update {
                    it.copy(loading = false, refreshing = false, failed = false, sessions = result.data)
                }
                is AppResult.Failure -> {
                    logger.warn("No se pudo cargar la agenda de networking: ${result.error}", tag = TAG)
                    // Sets failed only when no sessions exist, so a failed reload after a success
                    // keeps the old list without an error screen.
                    _state.update { it.copy(loading = false, refreshing = false, failed = it.sessions.isEmpty()) }
                }
            }
        }
    }

    private fun setEnrolled(sessionId: String, enroll: Boolean) {
        // Takes a snapshot before the optimistic edit; the failure branch restores registered and
        // enrolled from it.
        val current = _state.value.sessions.firstOrNull { it.sessionId == sessionId } ?: return
        // Ignores taps on a session whose request is still pending, and requests that would not
        // change enrolled.
        if (sessionId in _state.value.inFlight || current.enrolled == enroll) return
        // A capacity of zero or less never counts as full here; with capacity 20 and 20
        // registered, the request is rejected locally without a network call.
        if (enroll && current.capacity > 0 && current.registered >= current.capacity) {
            _state.update { it.copy(error = "Sesión llena, no quedan cupos") }
            return
        }
        // Optimismo: contador y estado del botón se ajustan al toque; la respuesta los confirma o revierte.
        _state.update {
            it.copy(
                inFlight = it.inFlight + sessionId,
                error = null,
                sessions = it.sessions.map { session ->
                    if (session.sessionId == sessionId) {
                        // Moves registered by one and clamps it at zero, so unenrolling from 0
                        // stays 0.
                        session.copy(
                            registered = (session.registered + if (enroll) 1 else -1).coerceAtLeast(0),
                            enrolled = enroll,
                        )
                    } else {
                        session
                    }
                },
            )
        }
        viewModelScope.launch {
            val result = if (enroll) networking.enroll(sessionId) else networking.unenroll(sessionId)
            // On success only registered comes from the response; enrolled keeps its optimistic
            // value.
            when (result) {
                is AppResult.Success -> _state.update { st ->
                    st.copy(
                        inFlight = st.inFlight - sessionId,
                        sessions = st.sessions.map { session ->
                            if (session.sessionId == sessionId) session.copy(registered = result.data.registered) else session
                        },
                    )
                }
                is AppResult.Failure -> {
                    logger.warn("No se pudo ${if (enroll) "apuntar" else "desapuntar"} ($sessionId): ${result.error}", tag = TAG)
                    // Clears the session from inFlight whatever the outcome; a Conflict error is
                    // shown as a full session and any other error as a generic retry message.
                    _state.update { st ->
                        st.copy(
                            inFlight = st.inFlight - sessionId,
                            // Revertimos el optimismo con el snapshot previo a la intención.
                            sessions = st.sessions.map { session ->
                                if (session.sessionId == sessionId) {
                                    session.copy(registered = current.registered, enrolled = current.enrolled)
                                } else {
                                    session
                                }
                            },
                            error = when ((result).error) {
                                is AppError.Conflict -> "Sesión llena, no quedan cupos"
                                else -> "No pudimos actualizar tu inscripción. Inténtalo de nuevo."
                            },
                        )
                    }
                }
            }
        }
    }

    private companion object {
        const val TAG = "NetworkingAgendaViewModel"
        /**
         * Poll interval in milliseconds, which gives 15 seconds between silent reloads.
         */
        const val POLL_MS = 15_000L
    }
}
