/*
 * Streams a two-way voice conversation with the backend relay over one WebSocket and implements
 * RealtimeVoiceClient. connect() cancels any earlier session and opens the socket in a background
 * coroutine. Inside it, out holds a send function, a mic pump turns each PCM chunk into a JSON
 * audio frame, and the receive loop hands every incoming frame to route(). route() parses the JSON
 * and fans it out into the status StateFlow and the audio, transcript, interrupted and
 * turn-complete SharedFlows. sendText() works only while out is set, which is from socket open
 * until the session ends or close() clears it.
 */
package com.dalbenia.mobile.network

import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.domain.repository.RealtimeVoiceClient
import com.dalbenia.mobile.domain.repository.VoiceSessionConfig
import com.dalbenia.mobile.domain.repository.VoiceStatus
import com.dalbenia.mobile.domain.repository.VoiceTranscript
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.util.concurrent.CancellationException
import kotlin.io.encoding.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Sesión de Gemini Live vía el backend relay (ws .../voice/live?ticket=). La app NO se conecta
 * a Google: conecta a NUESTRO backend. Tras el upgrade, el setup lo manda el relay; la app envía
 * audio PCM16 16kHz como frames Base64 (realtimeInput.audio) y el texto como clientContent.
 * Cliente tolerante: ignora campos desconocidos.
 */
class GeminiLiveSession(
    private val client: HttpClient,
    private val networkConfig: NetworkConfig,
    private val logger: KmpLogger,
) : RealtimeVoiceClient {

    /**
     * Used only to parse incoming frames into a JsonElement tree in route(), while the two message
     * builders construct their JSON by hand.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = false }
    /**
     * SupervisorJob keeps one failed child, a session or a sendText launch, from cancelling the
     * scope, so later connect() calls can still launch; Default runs socket and JSON work off the
     * caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Holds the current session coroutine so close() can cancel it; connect() replaces it each
     * time.
     */
    private var connectJob: Job? = null

    /**
     * Bound to the live socket session; null means no open socket, and sendText() then drops the
     * text. Volatile because the socket coroutine writes it and callers' threads read it.
     */
    @Volatile private var out: (suspend (String) -> Unit)? = null

    // Diagnóstico de la voz: cuenta los primeros chunks de audio del modelo que se loguean.
    private var audioChunks = 0

    /**
     * Starts Idle, and close() leaves Idle untouched, so Closed only appears after a session has
     * begun.
     */
    private val _status = MutableStateFlow<VoiceStatus>(VoiceStatus.Idle)
    override val status: StateFlow<VoiceStatus> = _status.asStateFlow()

    /**
     * Up to 64 chunks can wait for slow collectors without route() suspending; past that, emit
     * suspends and with it the receive loop.
     */
    private val _audioOut = MutableSharedFlow<ByteArray>(extraBufferCapacity = 64)
    override val audioOut: SharedFlow<ByteArray> = _audioOut.asSharedFlow()

    private val _transcript = MutableSharedFlow<VoiceTranscript>(extraBufferCapacity = 64)
    override val transcript: SharedFlow<VoiceTranscript> = _transcript.asSharedFlow()

    private val _interrupted = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    override val interrupted: SharedFlow<Unit> = _interrupted.asSharedFlow()

    private val _turnComplete = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    override val turnComplete: SharedFlow<Unit> = _turnComplete.asSharedFlow()

    /**
     * URL del relay derivada de la baseUrl. Cambia el esquema http→ws (https→wss) y apunta
     * a /voice/live con el ticket.
     */
    private fun backendWsUrl(ticket: String): String {
        // trimEnd drops every trailing slash, so a base ending in "/" still yields a single slash
        // before voice/live.
        val ws = networkConfig.baseUrl.trimEnd('/')
            .replaceFirst("https://", "wss://")
            .replaceFirst("http://", "ws://")
        return "$ws/voice/live?ticket=$ticket"
    }

    override fun connect(config: VoiceSessionConfig, mic: Flow<ByteArray>) {
        // Cancelling first keeps this object driving at most one session at a time.
        close()
        // Reset so each session logs its own first three model audio chunks.
        audioChunks = 0
        _status.value = VoiceStatus.Connecting
        val url = backendWsUrl(config.sessionId)
        // Only the first 10 characters of the ticket are logged.
        logger.error("GeminiLive: abriendo WS al backend (ticket=${config.sessionId.take(10)}…, voice=${config.voice})", tag = "voice")
        connectJob = scope.launch {
            try {
                client.webSocket(url) {
                    logger.error("GeminiLive: WS CONECTADO al backend (el setup lo manda el relay)", tag = "voice")
                    // El setup lo envía el RELAY; el cliente sólo abre el WS y manda audio/texto.
                    out = { msg -> send(Frame.Text(msg)) }

                    // Pump mic → audio realtime (Base64).
                    val micPump = launch {
                        // With sent % 50 == 1, the log fires on the 1st, 51st, 101st chunk and so
                        // on.
                        var sent = 0
                        try {
                            mic.collect { pcm ->
                                send(Frame.Text(audioMessage(pcm)))
                                sent++
                                if (sent % 50 == 1) logger.error("GeminiLive: micPump enviados=$sent (mic→WS fluyendo)", tag = "voice")
                            }
                        } catch (e: CancellationException) {
                            // Rethrown so the pump stops when the socket block is cancelled; any
                            // other failure stops only the pump while the receive loop keeps
                            // running.
                            throw e
                        } catch (e: Throwable) {
                            logger.error("GeminiLive: micPump falló real: ${e.message}", tag = "voice")
                        }
                    }

                    // Receive loop → route por tipo de evento.
                    for (frame in incoming) {
                        // Binary frames are decoded as UTF-8 text too; ping, pong and close frames
                        // give null and are skipped.
                        val text = when (frame) {
                            is Frame.Text -> frame.readText()
                            is Frame.Binary -> frame.data.decodeToString()
                            else -> null
                        } ?: continue
                        // route() runs inside the receive loop, so a suspended emit delays reading
                        // of the following frames.
                        route(text)
                    }
                    logger.error("GeminiLive: canal 'incoming' cerrado (el servidor cerró el socket)", tag = "voice")
                    // The pump is a child of the socket session and would otherwise keep
                    // collecting the mic after the server closed incoming.
                    micPump.cancel()
                }
            } catch (e: CancellationException) {
                // Rethrown so that close() cancelling connectJob ends the coroutine without being
                // reported as Error.
                throw e
            } catch (e: Throwable) {
                // Se loguean el tipo y la causa de la excepción para diagnosticar.
                val cause = e.cause
                logger.error(
                    "GeminiLive: WS error [${e::class.simpleName}]: ${e.message} · cause=[${cause?.let { it::class.simpleName }}] ${cause?.message}",
                    tag = "voice",
                )
                // The finally block keeps Error instead of overwriting it with Closed.
                _status.value = VoiceStatus.Error
            } finally {
                // Clearing out here also covers sessions that end on their own, not only through
                // close().
                out = null
                if (_status.value != VoiceStatus.Error) _status.value = VoiceStatus.Closed
            }
        }
    }

    override fun sendText(text: String) {
        val o = out ?: return
        // Runs on the shared scope; any failure, such as a socket that closed after out was read,
        // is dropped by runCatching.
        scope.launch { runCatching { o(clientContentMessage(text)) } }
    }

    override fun close() {
        // The cancelled coroutine's finally runs later and sets Closed again unless status is
        // Error.
        connectJob?.cancel()
        connectJob = null
        out = null
        if (_status.value != VoiceStatus.Idle) _status.value = VoiceStatus.Closed
    }

    // --- routing sobre el JSON crudo ---
    private suspend fun route(text: String) {
        // Frames that are not a JSON object are ignored.
        val root = runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return

        // Fin de setup: Google confirmó. Recién acá podemos hablar → Listening.
        if (root.containsKey("setupComplete")) {
            logger.error("GeminiLive: setupComplete recibido → Listening ✅", tag = "voice")
            _status.value = VoiceStatus.Listening
            // This early return means the same frame is not checked for serverContent or goAway.
            return
        }

        root["serverContent"]?.jsonObject?.let { sc ->
            val interrupted = sc["interrupted"]?.jsonPrimitive?.booleanOrNull
            // Emitted before the transcripts and audio carried in the same frame.
            if (interrupted == true) _interrupted.emit(Unit)

            // Transcripciones de entrada y salida.
            // Labels inequívocos: ⬆️ = usuario→Google, ⬇️ = modelo→usuario (así se ve el flujo real).
            sc["inputTranscription"]?.jsonObject?.get("text")?.jsonPrimitive?.contentOrNull?.let { t ->
                if (t.isNotEmpty()) {
                    logger.error("GeminiLive: ⬆️ Google OYÓ al usuario: \"$t\"", tag = "voice")
                    // Every non-empty transcription is emitted as final; fragments are not merged
                    // here.
                    _transcript.emit(VoiceTranscript(t, fromUser = true, isFinal = true))
                }
            }
            sc["outputTranscription"]?.jsonObject?.get("text")?.jsonPrimitive?.contentOrNull?.let { t ->
                if (t.isNotEmpty()) {
                    logger.error("GeminiLive: ⬇️ el MODELO dijo: \"$t\"", tag = "voice")
                    _transcript.emit(VoiceTranscript(t, fromUser = false, isFinal = true))
                }
            }

            // Audio del modelo: inlineData PCM (Base64 → bytes) → al player.
            sc["modelTurn"]?.jsonObject?.get("parts")?.jsonArray?.forEach { part ->
                val data = part.jsonObject["inlineData"]?.jsonObject?.get("data")?.jsonPrimitive?.contentOrNull
                if (!data.isNullOrEmpty()) {
                    // Once three chunks are logged the counter stays at 3 for the rest of the
                    // session.
                    if (audioChunks < 3) {
                        audioChunks++
                        logger.error("GeminiLive: ⬇️ audioOut #$audioChunks del modelo (→ al player)", tag = "voice")
                    }
                    // Any non-empty audio part sets Speaking; a turnComplete in this or a later
                    // frame sets Listening again.
                    _status.value = VoiceStatus.Speaking
                    _audioOut.emit(decode(data))
                }
            }

            // Checked after the audio parts, so a frame with both audio and turnComplete ends in
            // Listening.
            if (sc["turnComplete"]?.jsonPrimitive?.booleanOrNull == true) {
                _status.value = VoiceStatus.Listening
                _turnComplete.emit(Unit)
            }
        }

        // goAway only changes status; nothing in this class starts a reconnect.
        if (root.containsKey("goAway")) _status.value = VoiceStatus.Reconnecting
    }

    // --- frames ---
    // Audio mic→modelo vía realtimeInput.audio (PCM16 16kHz → data Base64).
    internal fun audioMessage(pcm: ByteArray): String = buildJsonObject {
        // The result has the shape {"realtimeInput":{"audio":{"mimeType":...,"data":...}}}, and a
        // 3-byte chunk becomes 4 Base64 characters in data.
        putJsonObject("realtimeInput") {
            putJsonObject("audio") {
                put("mimeType", "audio/pcm;rate=16000")
                put("data", Base64.encode(pcm))
            }
        }
    }.toString()

    // Texto del usuario como clientContent (un turno completo).
    internal fun clientContentMessage(text: String): String = buildJsonObject {
        // The text goes in as one turn with role user, and turnComplete true marks that turn as
        // finished.
        putJsonObject("clientContent") {
            putJsonArray("turns") {
                addJsonObject {
                    put("role", "user")
                    putJsonArray("parts") { addJsonObject { put("text", text) } }
                }
            }
            put("turnComplete", true)
        }
    }.toString()

    /**
     * Malformed Base64 throws IllegalArgumentException, which leaves route(), ends the socket
     * block and sets Error status.
     */
    private fun decode(b64: String): ByteArray = Base64.decode(b64)
}
