package com.dalbenia.mobile.feature.home.voice

import kotlinx.coroutines.flow.StateFlow

/**
 * Reproductor de notas de voz del chat: expone progreso/estado para el
 * waveform.
 */
interface AudioPlayer {
    /** 0..1 — progreso de la nota activa. */
    val positionFraction: StateFlow<Float>

    /** Segundos reproducidos de la nota activa. */
    val positionSeconds: StateFlow<Float>

    /** ¿Hay una nota reproduciéndose? */
    val playing: StateFlow<Boolean>

    /** Reproduce el audio (bytes en memoria) con su MIME. */
    suspend fun play(bytes: ByteArray, mime: String)

    /**
     * These do not suspend, unlike play, so callers can invoke them without a coroutine.
     */
    fun stop()
    fun release()
}
