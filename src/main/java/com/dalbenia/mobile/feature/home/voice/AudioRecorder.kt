package com.dalbenia.mobile.feature.home.voice

import kotlinx.coroutines.flow.StateFlow

/**
 * Grabador de voz del composer. Entrega amplitud normalizada para las
 * barras y [stopToWav] devuelve el audio grabado en WAV.
 */
interface AudioRecorder {
    /** Nivel 0..1 de la grabación en curso (waveform). */
    val amplitude: StateFlow<Float>

    /** Inicia la grabación. `false` si no se pudo iniciar. */
    suspend fun start(): Boolean

    /** Detiene y devuelve el WAV grabado. */
    suspend fun stopToWav(): ByteArray?

    /** Aborta la grabación sin devolver audio. */
    fun cancel()

    /** Libera recursos. */
    fun release()
}
