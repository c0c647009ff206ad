/*
 * Wraps Android's SpeechRecognizer for Spanish dictation that keeps listening across pauses. start
 * creates a recognizer on the main thread, using the on-device one when it is available on API
 * 33+, and attaches the shared listener. Each final result is appended to the accumulated text and
 * re-emitted through partialText, and listening then restarts while active is true. stop clears
 * active, so the next result or error emits finished. Missing-language errors switch once to the
 * cloud recognizer, network errors abort with a toast, and no-match or speech timeouts restart
 * listening.
 */
package com.dalbenia.mobile.feature.home.voice

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.dalbenia.mobile.common.ToastKind
import com.dalbenia.mobile.common.Toaster
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Dictado por voz con [SpeechRecognizer].
 *
 *  - Transcribe en español explícitamente.
 *  - Ofrece TEXTO en VIVO mientras se dicta (partial results) por
 *    [partialText], no solo el texto completo al final.
 */
internal class AndroidSpeechDictation(
    private val context: Context,
) : SpeechDictation {

    /**
     * There is no replay, so text emitted while nobody collects is lost. The extra buffer lets
     * tryEmit from listener callbacks succeed without suspending while collectors lag by up to 32
     * values.
     */
    private val _partial = MutableSharedFlow<String>(extraBufferCapacity = 32)
    override val partialText: Flow<String> = _partial.asSharedFlow()

    /**
     * Level from 0 to 1 derived in onRmsChanged. It is reset to 0 by abort, cancel, releaseNow and
     * the terminal error path.
     */
    private val _amp = MutableStateFlow(0f)
    override val amplitude: StateFlow<Float> = _amp.asStateFlow()

    /**
     * Signals the end of a session. It is emitted by abort, by onResults once active is false, and
     * by the final branch of onError.
     */
    private val _finished = MutableSharedFlow<Unit>(extraBufferCapacity = 4)
    override val finished: Flow<Unit> = _finished.asSharedFlow()

    private var recognizer: SpeechRecognizer? = null
    private val main = CoroutineScope(Dispatchers.Main)
    // Transcripción acumulada entre segmentos de escucha (se reinicia para
    // no cortar dictados largos al primer silencio).
    private var accumulated: String = ""
    /**
     * Volatile because stop and cancel may run off the main thread while the listener callbacks
     * read it.
     */
    @Volatile
    private var active: Boolean = false
    // Offline primero (API 33+); si el idioma offline no está disponible,
    // se pasa una sola vez al reconocimiento en la nube.
    private var preferOffline: Boolean = true
    /**
     * Limits the cloud fallback to one switch per session; start resets it.
     */
    private var triedOnlineFallback: Boolean = false

    /**
     * Returns false without touching any state when recognition is unavailable. The flags are
     * reset before createRecognizer and intent run because both read preferOffline.
     */
    override suspend fun start(): Boolean = withContext(Dispatchers.Main) {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) return@withContext false
        accumulated = ""
        active = true
        preferOffline = true
        triedOnlineFallback = false
        val r = createRecognizer()
        r.setRecognitionListener(listener)
        r.startListening(intent())
        recognizer = r
        true
    }

    /**
     * Ends the session from the error paths: emits finished and shows an error toast.
     */
    private fun abort(title: String, message: String) {
        active = false
        _amp.value = 0f
        _finished.tryEmit(Unit)
        Toaster.show(title, message, ToastKind.ERROR)
    }

    /**
     * Emits nothing itself. finished comes later, from onResults or onError, which see active as
     * false.
     */
    override fun stop() {
        active = false
        main.launch { runCatching { recognizer?.stopListening() } }
    }

    /**
     * Cancelling and destroying run on the main scope, but the amplitude is zeroed right away on
     * the calling thread.
     */
    override fun cancel() {
        active = false
        main.launch {
            runCatching { recognizer?.cancel() }
            releaseNow()
        }
        _amp.value = 0f
    }

    override fun release() {
        cancel()
    }

    /**
     * Reuses the same recognizer with a fresh intent, so the current preferOffline value applies.
     */
    private fun restart() {
        runCatching { recognizer?.cancel() }
        recognizer?.startListening(intent())
    }

    /** Offline disponible en el dispositivo (API 33+); si no, el
     *  reconocedor por defecto del sistema. */
    private fun createRecognizer(): SpeechRecognizer =
        if (preferOffline && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            SpeechRecognizer.isOnDeviceRecognitionAvailable(context)
        ) {
            SpeechRecognizer.createOnDeviceSpeechRecognizer(context)
        } else {
            SpeechRecognizer.createSpeechRecognizer(context)
        }

    private fun releaseNow() {
        runCatching { recognizer?.destroy() }
        recognizer = null
        _amp.value = 0f
    }

    /**
     * Always builds the cloud recognizer, whatever createRecognizer would choose, after destroying
     * the previous one.
     */
    private fun switchToOnlineAndRestart() {
        runCatching { recognizer?.destroy() }
        val r = SpeechRecognizer.createSpeechRecognizer(context)
        r.setRecognitionListener(listener)
        r.startListening(intent())
        recognizer = r
    }

    /**
     * preferOffline is read at call time, so once the fallback clears it, every later restart asks
     * for online recognition.
     */
    private fun intent(): Intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es")
        putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, preferOffline)
    }

    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) = Unit
        override fun onBeginningOfSpeech() = Unit
        override fun onBufferReceived(buffer: ByteArray?) = Unit
        override fun onEndOfSpeech() = Unit
        override fun onEvent(eventType: Int, params: Bundle?) = Unit

        override fun onRmsChanged(rmsdB: Float) {
            // Maps dB to 0..1. For example, 4 dB gives (4+2)/12 = 0.5, -5 dB gives -0.25 which is
            // clamped to 0, and 12 dB is clamped to 1.
            _amp.value = ((rmsdB + 2f) / 12f).coerceIn(0f, 1f)
        }

        override fun onPartialResults(partialResults: Bundle?) {
            val texts = partialResults
                ?.stringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            // Only the first hypothesis is used.
            val partial = texts?.firstOrNull().orEmpty()
            if (partial.isNotEmpty()) {
                // The partial is joined only for display and is never stored, so the next partial
                // replaces it instead of piling up.
                _partial.tryEmit(applyBrandTerms(joinFlow(accumulated, partial)))
            }
        }

        override fun onResults(results: Bundle?) {
            val texts = results?.stringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            val final = texts?.firstOrNull().orEmpty()
            // An empty final leaves the accumulated text unchanged, but it is still re-emitted
            // below.
            if (final.isNotEmpty()) accumulated = joinFlow(accumulated, final)
            _partial.tryEmit(applyBrandTerms(accumulated))
            // Sigue escuchando (dictados largos) mientras el dictado
            // siga activo.
            if (active) {
                restart()
            } else {
                _finished.tryEmit(Unit)
            }
        }

        override fun onError(error: Int) {
            // Falta el idioma offline: cae al reconocimiento en la nube
            // una vez; si ya se intentó, se aborta el dictado.
            if (active &&
                (error == 12 /* LANGUAGE_UNAVAILABLE */ ||
                    error == 13 /* LANGUAGE_NOT_SUPPORTED */)
            ) {
                // Only the first such error in an offline session switches to the cloud. A repeat
                // error, or one raised while already online, aborts.
                if (preferOffline && !triedOnlineFallback) {
                    triedOnlineFallback = true
                    preferOffline = false
                    switchToOnlineAndRestart()
                    return
                }
                abort(
                    "Dictado no disponible",
                    "Instala el idioma de voz en Ajustes o revisa tu conexión",
                )
                return
            }
            if (active &&
                (error == SpeechRecognizer.ERROR_NETWORK ||
                    error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT)
            ) {
                abort("Sin conexión", "Necesitas internet para dictar por voz 🎙️")
                return
            }
            // Benignos: los silencios/timeouts no cortan el dictado.
            if (active &&
                (error == SpeechRecognizer.ERROR_NO_MATCH ||
                    error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
            ) {
                // The same recognizer restarts, so silence does not end a long dictation.
                restart()
                return
            }
            // CIERRE LIMPIO: con active=false (ya se pidió terminar)
            // un error es el FINAL esperado de la sesión, no un fallo.
            active = false
            // Also reached while active is true for any error code not handled above, which ends
            // the session the same way.
            _amp.value = 0f
            _finished.tryEmit(Unit)
        }
    }

    private companion object {
        const val ERROR_LANGUAGE_NOT_SUPPORTED = 13
        const val ERROR_LANGUAGE_UNAVAILABLE = 12
    }
}
