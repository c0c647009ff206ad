/*
 * Keeps the event home screen's UI state in one StateFlow, filled from the events repository and
 * the current user. On creation it loads the event, starts an access check, and watches the user.
 * The shown name follows that user, and a switch to another non-null user id clears access and
 * checks it again. Access checks run in one job at a time and retry transient or auth failures
 * with growing waits. While the QR is open, a second job polls access every few seconds and raises
 * justCheckedIn when a new attendance appears.
 */
package com.dalbenia.mobile.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.isTerminalAuth
import com.dalbenia.mobile.domain.error.isTransient
import com.dalbenia.mobile.domain.model.EventSpeaker
import com.dalbenia.mobile.domain.model.User
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.EventsRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

class EventosViewModel(
    private val events: EventsRepository,
    authRepository: AuthRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(EventosUiState())
    val state: StateFlow<EventosUiState> = _state.asStateFlow()

    /**
     * Holds the running access check. Each refreshAccess call that gets past its guard cancels the
     * previous job, so only the latest check writes accessState.
     */
    private var accessJob: Job? = null

    /**
     * Started by openQr and cancelled by closeQr or by the next openQr, so no more than one poll
     * runs.
     */
    private var checkinPollJob: Job? = null

    init {
        load()
        refreshAccess()
        authRepository.currentUser
            .onEach { user ->
                _state.update { it.copy(userName = nameOf(user)) }
            }
            .launchIn(viewModelScope)

        // Al cambiar de usuario se descarta el acceso anterior y se vuelve
        // a validar contra el backend.
        authRepository.currentUser
            .map { it?.id }
            .distinctUntilChanged()
            .drop(1)
            .onEach { userId ->
                if (userId != null) {
                    // drop(1) skips the first id because init already checks access. A null id,
                    // meaning no user, leaves the current access state as it is.
                    _state.update {
                        it.copy(
                            access = null,
                            accessState = AccessState.LOADING,
                            accessError = null,
                        )
                    }
                    refreshAccess(force = true)
                }
            }
            .launchIn(viewModelScope)
    }

    fun load() {
        viewModelScope.launch { reload() }
    }

    /**
     * Both a Success and a Failure clear loading. A Failure only raises failed and keeps any event
     * loaded earlier.
     */
    suspend fun reload() {
        val result = events.fetchEvent()
        if (result is AppResult.Success) {
            val event = result.data
            _state.update { it.copy(event = event, loading = false, failed = false) }
        }
        if (result is AppResult.Failure) {
            _state.update { it.copy(loading = false, failed = true) }
        }
    }

    /**
     * Suspends until the event reload finishes, then starts a forced access check without waiting
     * for it to end.
     */
    suspend fun refresh() {
        reload()
        refreshAccess(force = true)
    }

    fun onEnter() {
        refreshAccess(force = true)
    }

    // Reintenta la validación de acceso.
    fun retryAccess() {
        refreshAccess(force = true)
    }

    fun openPerson(person: EventSpeaker) {
        _state.update { it.copy(selectedPerson = person) }
    }

    fun closePerson() {
        _state.update { it.copy(selectedPerson = null) }
    }

    fun openQr() {
        // Clearing justCheckedIn stops an earlier check-in from showing again. The forced check
        // updates access right away, and the poll then picks up later changes.
        _state.update { it.copy(qrOpen = true, justCheckedIn = false) }
        refreshAccess(force = true)
        startCheckinPoll()
    }

    // Sondea el acceso cada CHECKIN_POLL_MS mientras el QR está abierto;
    // se cancela al cerrar el QR.
    private fun startCheckinPoll() {
        checkinPollJob?.cancel()
        checkinPollJob = viewModelScope.launch {
            while (isActive) {
                delay(CHECKIN_POLL_MS)
                // The count is read before the fetch. For example, 1 attendance before and 2 after
                // counts as a check-in. When access is still null the count is 0, so any reported
                // attendance counts. Results that are not allowed, and failures, are ignored, and
                // the loop simply waits for the next round.
                val lastAttendances = _state.value.access?.attendances?.size ?: 0
                when (val result = events.fetchMyAccess()) {
                    is AppResult.Success -> {
                        val info = result.data
                        if (info.allowed) {
                            // Más asistencias que antes indica un check-in nuevo.
                            val becameLinked = info.attendances.size > lastAttendances
                            _state.update {
                                it.copy(
                                    access = info,
                                    accessState = AccessState.GRANTED,
                                    justCheckedIn = it.justCheckedIn || becameLinked,
                                )
                            }
                        }
                    }
                    is AppResult.Failure -> Unit
                }
            }
        }
    }

    /**
     * The poll ORs the new value with the old one, so the flag stays true until the UI clears it
     * here.
     */
    fun consumeJustCheckedIn() {
        _state.update { it.copy(justCheckedIn = false) }
    }

    fun closeQr() {
        checkinPollJob?.cancel()
        _state.update { it.copy(qrOpen = false, justCheckedIn = false) }
    }

    fun openCheckin() {
        _state.update { it.copy(checkinOpen = true) }
    }

    fun closeCheckin() {
        _state.update { it.copy(checkinOpen = false) }
    }

    /**
     * Without force, a check is skipped once access is GRANTED. This keeps the init call and other
     * unforced calls from repeating a good result.
     */
    private fun refreshAccess(force: Boolean = false) {
        // Con acceso ya concedido solo se revalida si se fuerza.
        if (!force && _state.value.accessState == AccessState.GRANTED) return
        accessJob?.cancel()
        accessJob = viewModelScope.launch {
            // El estado de carga solo se muestra si aún no hay acceso concedido.
            if (_state.value.accessState != AccessState.GRANTED) {
                _state.update {
                    it.copy(
                        accessState = AccessState.LOADING,
                        accessError = null,
                    )
                }
            }
            // Counts the failures in a row for this job only. A new call starts again from zero.
            var failures = 0
            while (isActive) {
                when (val result = events.fetchMyAccess()) {
                    is AppResult.Success -> {
                        val info = result.data
                        _state.update {
                            if (info.allowed) {
                                it.copy(
                                    accessState = AccessState.GRANTED,
                                    access = info,
                                )
                            } else {
                                // A denied result also drops any access info held from before.
                                it.copy(
                                    accessState = AccessState.DENIED,
                                    access = null,
                                )
                            }
                        }
                        return@launch
                    }
                    is AppResult.Failure -> {
                        val e = result.error
                        // Solo los errores transitorios o de autenticación se reintentan.
                        val transient = e.isTransient() || e.isTerminalAuth()
                        // A non-retryable error ends the check at once. Otherwise the fifth
                        // failure ends it. ERROR leaves the access field unchanged, so a user who
                        // was GRANTED keeps the old info.
                        if (!transient || ++failures >= MAX_ACCESS_ATTEMPTS) {
                            _state.update {
                                it.copy(
                                    accessState = AccessState.ERROR,
                                    accessError = e.message,
                                )
                            }
                            return@launch
                        }
                        // Failures 1 to 4 wait 700, 1400, 2100 and 2800 ms, each below the 3000 ms
                        // cap.
                        val wait = minOf(failures * ACCESS_BACKOFF_MS, ACCESS_BACKOFF_MAX_MS)
                        delay(wait)
                    }
                }
            }
        }
    }

    /**
     * Uses a non-blank displayName first, then a non-blank fullName. If neither is set, or there
     * is no user, it falls back to an empty string.
     */
    private fun nameOf(user: User?): String =
        user?.displayName?.takeIf { it.isNotBlank() }
            ?: user?.fullName?.takeIf { it.isNotBlank() }
            ?: ""

    private companion object {
        // Reintentos de la validación de acceso con espera creciente.
        const val MAX_ACCESS_ATTEMPTS = 5
        const val ACCESS_BACKOFF_MS = 700L
        const val ACCESS_BACKOFF_MAX_MS = 3_000L
        // Intervalo del sondeo de acceso mientras el QR está abierto.
        const val CHECKIN_POLL_MS = 3_000L
    }
}
