/*
 * Counts down a voice session once a second: it publishes the seconds left to the voice state,
 * sends each timed notice only once, and calls gracefulFarewell when time reaches zero.
 */
package com.dalbenia.mobile.feature.home.assistant

import com.dalbenia.mobile.common.ToastKind
import com.dalbenia.mobile.common.Toaster
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlin.time.Clock

internal class BudgetCountdown(private val endAt: Long, private val viewModel: AssistantViewModel) {
    suspend fun run(scope: CoroutineScope) {
        var warned40 = false
        var warned10 = false
        while (scope.isActive) {
            // Integer division truncates, so 30,900 ms left gives 30; the value can go negative,
            // which is why it is clamped to zero before publishing.
            val left = ((endAt - Clock.System.now().toEpochMilliseconds()) / 1000).toInt()
            viewModel._voice.update { it.copy(remainingSecs = left.coerceAtLeast(0)) }
            // The flags keep each notice to a single send; if the first tick already reads 10 or
            // less, both notices fire on that same tick.
            if (left in 1..45 && !warned40) {
                viewModel.realtimeVoice.sendText("[SISTEMA: quedan ~40 segundos de la sesión. Ve cerrando la idea y despídete con calidez, breve.]")
                Toaster.show("Nos queda un ratito 🕐", "Vamos cerrando con calma…", ToastKind.INFO)
                warned40 = true
            }
            if (left in 1..10 && !warned10) {
                viewModel.realtimeVoice.sendText("[SISTEMA: se acabó el tiempo. Cierra ahora con una despedida corta.]")
                warned10 = true
            }
            // The loop ends here or when the scope stops being active.
            if (left <= 0) { viewModel.gracefulFarewell(); break }
            delay(1000)
        }
    }
}
