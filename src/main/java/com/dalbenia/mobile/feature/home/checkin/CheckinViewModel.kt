/*
 * Sends each accepted QR scan to the events repository and publishes the outcome as one state
 * flow. onScanned gates scans through inFlight and heldQr and sets busy. A coroutine then applies
 * the result or an error. After the response, the same code stays blocked for a cooldown.
 */
package com.dalbenia.mobile.feature.home.checkin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.domain.model.CheckinOutcome
import com.dalbenia.mobile.domain.repository.EventsRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CheckinViewModel(
    private val events: EventsRepository,
    private val logger: KmpLogger,
) : ViewModel() {

    private val _state = MutableStateFlow(CheckinUiState())
    val state: StateFlow<CheckinUiState> = _state.asStateFlow()

    /**
     * Set before launch and cleared once the result is applied, so every scan in between is
     * rejected.
     */
    private var inFlight = false
    /**
     * Repeats of this QR are ignored until its own cooldown releases it.
     */
    private var heldQr: String? = null

    fun onScanned(qr: String) {
        // Debounce: un QR no puede disparar otra petición en marcha ni quedarse
        // "atascado" si la cámara sigue viéndolo. Se libera tras un cooldown.
        if (inFlight || qr.isBlank() || qr == heldQr) return
        heldQr = qr
        inFlight = true
        _state.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            when (val result = events.checkin(qr)) {
                is AppResult.Success -> _state.update {
                    it.copy(
                        last = result.data,
                        busy = false,
                        admittedCount = it.admittedCount +
                            if (result.data.outcome == CheckinOutcome.ADMITTED) 1 else 0,
                    )
                }
                is AppResult.Failure -> {
                    // last is kept, so an earlier result may stay visible beside this error.
                    logger.warn("check-in falló ($qr): ${result.error}", tag = TAG)
                    _state.update { it.copy(busy = false, error = "No se pudo registrar. Reintenta.") }
                }
            }
            inFlight = false
            // If a different code was accepted during the wait, heldQr holds that one and is left
            // alone.
            delay(COOLDOWN_MS)
            // Permitir volver a escanear un QR distinto inmediatamente; el mismo
            // tras el cooldown.
            if (heldQr == qr) heldQr = null
        }
    }

    /**
     * Keeps busy and admittedCount as they are.
     */
    fun dismissResult() = _state.update { it.copy(last = null, error = null) }

    private companion object {
        const val TAG = "Checkin"
        const val COOLDOWN_MS = 2500L
    }
}
