package com.dalbenia.mobile.feature.home.networking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.common.Toaster
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.NetworkingRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel del modo "opt-in" de networking. Quien lo enciende se vuelve visible y puede
 * aparecer en el match del evento.
 *
 * - Carga el perfil actual desde [NetworkingRepository.profile] y arma el estado completo.
 * - Edita campos in-memory.
 * - [NetworkingProfileIntent.Save] publica vía [NetworkingRepository.saveProfile]. Los errores
 *   se registran en el log y se marcan en el estado; mientras se guarda, saving=true.
 *
 * Patrón MVI: estado único en [StateFlow] + un único [onIntent] que muta vía
 * [MutableStateFlow.update] (atómica).
 */
class NetworkingProfileViewModel(
    private val networking: NetworkingRepository,
    authRepository: AuthRepository,
    private val logger: KmpLogger,
) : ViewModel() {

    private val _state = MutableStateFlow(NetworkingProfileUiState())
    val state: StateFlow<NetworkingProfileUiState> = _state.asStateFlow()

    init {
        // Nombre y foto vienen de la cuenta (read-only); se observa el usuario local.
        authRepository.currentUser
            .onEach { user ->
                _state.update {
                    // The user may be null, which yields an empty name and avatar. Only these two
                    // fields are replaced, so a user emitted after the profile has loaded leaves
                    // the edited profile intact.
                    it.copy(
                        displayName = user.nameOf(),
                        avatarUrl = user?.avatarUrl.orEmpty(),
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    fun onIntent(intent: NetworkingProfileIntent) {
        when (intent) {
            NetworkingProfileIntent.Load -> load()
            is NetworkingProfileIntent.EditHeadline ->
                edit { it.copy(headline = intent.value) }
            is NetworkingProfileIntent.EditPhoneCountryCode ->
                edit { it.copy(phoneCountryCode = intent.value) }
            is NetworkingProfileIntent.EditPhoneNational ->
                edit { it.copy(phoneNational = intent.value) }
            is NetworkingProfileIntent.EditLinkedinUrl ->
                edit { it.copy(linkedinUrl = intent.value) }
            is NetworkingProfileIntent.ToggleDiscoverable ->
                edit { it.copy(discoverable = intent.value) }
            NetworkingProfileIntent.Save -> save()
        }
    }

    /** Muta el perfil y limpia los flags de resultado del último guardado. */
    private inline fun edit(crossinline transform: (NetworkingProfileUiState) -> NetworkingProfileUiState) =
        _state.update { transform(it).copy(saved = false, saveFailed = false) }

    private fun load() {
        // Clears the previous load error so the screen does not keep showing the error while it
        // retries.
        _state.update { it.copy(loading = true, failed = false) }
        viewModelScope.launch {
            when (val r = networking.profile()) {
                is AppResult.Success -> _state.update {
                    // fromProfile replaces only the profile fields, so the name and avatar from
                    // the account survive the load.
                    (r.data?.let { p -> it.fromProfile(p) } ?: it).copy(loading = false, failed = false)
                }
                is AppResult.Failure -> {
                    logger.warn("No se pudo cargar el perfil de networking: ${r.error}", tag = TAG)
                    _state.update { it.copy(loading = false, failed = true) }
                }
            }
        }
    }

    private fun save() {
        // Clears both result flags so the outcome of an earlier save is not shown while this one
        // is running.
        _state.update { it.copy(saving = true, saved = false, saveFailed = false) }
        viewModelScope.launch {
            // The state is read when the coroutine runs. Edits made after that point are not part
            // of this save.
            when (val r = networking.saveProfile(_state.value.toProfile())) {
                is AppResult.Success -> {
                    // The server response replaces the local fields. The user therefore sees the
                    // trimmed values and the "+51" default.
                    _state.update { it.fromProfile(r.data).copy(saving = false, saved = true) }
                    // The message depends on the returned discoverable value, not on the local
                    // one.
                    if (r.data.discoverable) {
                        Toaster.show(
                            "Perfil publicado",
                            "Ya eres visible en la red del evento",
                        )
                    } else {
                        Toaster.show(
                            "Cambios guardados",
                            "No apareces en el match del evento",
                        )
                    }
                }
                is AppResult.Failure -> {
                    logger.warn("No se pudo guardar el perfil de networking: ${r.error}", tag = TAG)
                    _state.update { it.copy(saving = false, saveFailed = true) }
                }
            }
        }
    }

    private companion object {
        const val TAG = "NetworkingProfileViewModel"
    }
}
