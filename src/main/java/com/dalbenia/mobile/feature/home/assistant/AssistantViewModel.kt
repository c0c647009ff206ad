package com.dalbenia.mobile.feature.home.assistant

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.common.ToastKind
import com.dalbenia.mobile.common.Toaster
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.model.User
import com.dalbenia.mobile.domain.repository.AssistantRepository
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.ChatConversation
import com.dalbenia.mobile.domain.repository.ChatTurn
import com.dalbenia.mobile.domain.repository.RealtimeVoiceClient
import com.dalbenia.mobile.domain.repository.SpeechAudio
import com.dalbenia.mobile.domain.repository.VoiceSessionConfig
import com.dalbenia.mobile.domain.repository.VoiceStatus
import com.dalbenia.mobile.domain.repository.WordMark
import com.dalbenia.mobile.feature.home.assistant.state.ChatMessage
import com.dalbenia.mobile.feature.home.assistant.state.ChatUiState
import com.dalbenia.mobile.feature.home.assistant.state.IntroPhase
import com.dalbenia.mobile.feature.home.assistant.state.PlaybackUi
import com.dalbenia.mobile.feature.home.assistant.state.Role
import com.dalbenia.mobile.feature.home.assistant.state.VoiceGender
import com.dalbenia.mobile.feature.home.assistant.state.VoiceProfile
import com.dalbenia.mobile.feature.home.assistant.state.VoiceSessionUi
import com.dalbenia.mobile.feature.home.data.EVENTOS_MOCK
import com.dalbenia.mobile.feature.home.data.RUTA_MOCK
import com.dalbenia.mobile.feature.home.voice.AudioPlayer
import com.dalbenia.mobile.feature.home.voice.AudioRecorder
import com.dalbenia.mobile.feature.home.voice.RealtimeAudioIO
import com.dalbenia.mobile.feature.home.voice.SpeechDictation
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlin.time.Clock
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * ViewModel del Asistente IA (AECODITO): chat por texto con respuestas en streaming,
 * lectura en voz de los mensajes, dictado y modo voz en tiempo real.
 */
class AssistantViewModel(
    authRepository: AuthRepository,
    private val assistant: AssistantRepository,
    private val audioRecorder: AudioRecorder,
    private val audioPlayer: AudioPlayer,
    internal val realtimeVoice: RealtimeVoiceClient,
    private val realtimeAudio: RealtimeAudioIO,
    private val speechDictation: SpeechDictation,
) : ViewModel() {

    internal val _state = MutableStateFlow(ChatUiState())
    val state: StateFlow<ChatUiState> = _state.asStateFlow()

    private val _playback = MutableStateFlow(PlaybackUi())
    val playback: StateFlow<PlaybackUi> = _playback.asStateFlow()

    internal val _voice = MutableStateFlow(VoiceSessionUi())
    val voice: StateFlow<VoiceSessionUi> = _voice.asStateFlow()

    private var firstName = "Estudiante"
    /** Texto que había en el input al empezar a dictar. */
    private var dictateBase = ""

    /** Cache de los audios ya pedidos al backend (key = id del mensaje). Evita resintetizar. */
    private val ttsCache: MutableMap<Long, SpeechAudio> = LinkedHashMap()

    /** Saludo y quick replies dinámicos (si el backend los entregó). */
    private var dynSuggestions: List<String> = emptyList()
    private var dynGreeting: String? = null

    private var currentConversationId: String? = null

    private var nextId = 0L
    private var replyJob: Job? = null
    private var introJob: Job? = null
    internal var blockJob: Job? = null
    private var revealJob: Job? = null

    private var ttsJob: Job? = null

    private var recordJob: Job? = null

    /** Sesión de voz pedida al backend al conectar el modo voz. */
    private var voiceConfig: VoiceSessionConfig? = null
    private var voiceJob: Job? = null
    private var budgetJob: Job? = null
    private var farewelling = false

    init {
        authRepository.currentUser
            .onEach { user -> firstName = firstNameOf(user) }
            .launchIn(viewModelScope)
    }

    /** Al abrir el asistente: pide saludo y sugerencias (máx. 5 s) y arranca la intro. */
    fun onOpened() {
        // The bootstrap runs at most once per ViewModel, and only from the Idle intro.
        if (_state.value.intro == IntroPhase.Idle && !bootstrapStarted) {
            bootstrapStarted = true
            viewModelScope.launch {
                // The bootstrap has 5 s. On timeout or failure, the intro uses the fallback
                // greeting and suggestions.
                withTimeoutOrNull(5_000) {
                    val result = assistant.fetchBootstrap(firstName)
                    if (result is AppResult.Success) {
                        dynGreeting = result.data.greeting
                        dynSuggestions = result.data.suggestions
                    }
                }
                // The intro starts whatever the bootstrap result was.
                startIntro()
            }
        }
    }

    private var bootstrapStarted = false

    /** Limpia el chat de la vista. Si hay una sesión de voz abierta, la cerramos:
     *  la sesión pertenecía al chat que estás borrando. */
    fun clearChat() {
        replyJob?.cancel(); introJob?.cancel(); blockJob?.cancel(); revealJob?.cancel()
        // Voice and playback are stopped before the state is reset, since they belong to the chat
        // being cleared.
        stopVoice()
        currentConversationId = null
        _state.value = ChatUiState()
        startIntro()
    }

    private fun stopVoice() {
        ttsJob?.cancel(); ttsJob = null
        recordJob?.cancel(); recordJob = null
        if (_state.value.isRecording) {
            speechDictation.cancel()
            _state.update { it.copy(isRecording = false, recordingAmplitude = 0f) }
        }
        audioPlayer.stop()
        audioRecorder.cancel()
        // Cached audio is dropped together with the chat it belongs to.
        ttsCache.clear()
        _playback.value = PlaybackUi()
        closeVoiceMode()
    }

    /** Typewriter del saludo + quick replies. */
    private fun startIntro() {
        // Saludo + quick replies del backend (fallback genérico si aún no llegaron).
        val greeting = dynGreeting ?: buildGreeting()
        // An empty backend list also falls back to the built-in suggestions.
        val sugs = dynSuggestions.ifEmpty { FALLBACK_SUGGESTIONS }
        _state.update {
            it.copy(
                intro = IntroPhase.Awakening, greeting = greeting, greetingShown = 0,
                showSuggestions = false, suggestions = sugs,
            )
        }
        introJob?.cancel()
        introJob = viewModelScope.launch {
            delay(300) // tiempo para que la cara "despierte"
            _state.update { it.copy(intro = IntroPhase.Greeting) }
            val total = greeting.length
            // A 100-character greeting takes about 100 × 15 ms = 1.5 s after the 300 ms wake-up.
            // An empty greeting goes straight to Ready.
            for (i in 1..total) {
                _state.update { it.copy(greetingShown = i) }
                delay(15)
            }
            _state.update { it.copy(intro = IntroPhase.Ready, showSuggestions = true) }
        }
    }

    /** Abre una conversación del historial.
     *  @param focusTurnId turno que matchó la búsqueda: se enfoca la burbuja (y se resalta). */
    fun openConversation(conversation: ChatConversation, focusTurnId: String? = null, highlightQuery: String? = null) {
        replyJob?.cancel(); introJob?.cancel(); blockJob?.cancel(); revealJob?.cancel()
        stopVoice()
        val id = conversation.id
        currentConversationId = id
        _state.update {
            it.copy(
                conversationId = id, conversationTitle = conversation.title, conversationStarred = conversation.starred,
                messages = emptyList(), isTyping = false,
            )
        }
        viewModelScope.launch {
            val result = assistant.fetchConversation(id)
            if (currentConversationId != id) return@launch
            if (result is AppResult.Success) {
                // Local ids come from nextId, not from the backend. Any role other than "user" is
                // shown as the assistant.
                val list = result.data.map { m ->
                    ChatMessage(
                        id = nextId++,
                        role = if (m.role == "user") Role.User else Role.Assistant,
                        text = m.content,
                        turnId = m.turnId,
                        feedback = m.feedback,
                        createdAt = m.createdAt,
                    )
                }
                // Busca la burbuja a enfocar: primero el turno cuyo texto contiene la búsqueda,
                // si no, el turno a secas; sin turno, el primer mensaje que contenga la búsqueda.
                val q = highlightQuery?.trim()?.takeIf { it.isNotEmpty() }
                // Focus order: a message in the focused turn that contains the query, then any
                // message of that turn. Without a turn, the first message that contains the query
                // is used.
                val focusId = if (focusTurnId != null) {
                    list.firstOrNull { it.turnId == focusTurnId && q != null && it.text.contains(q, ignoreCase = true) }?.id
                        ?: list.firstOrNull { it.turnId == focusTurnId }?.id
                } else if (q != null) {
                    list.firstOrNull { it.text.contains(q, ignoreCase = true) }?.id
                } else {
                    null
                }
                _state.update {
                    it.copy(
                        messages = list, input = "", isTyping = false,
                        intro = IntroPhase.Ready, greetingShown = it.greeting.length, showSuggestions = false,
                        blocked = false, blockedMessage = "",
                        focusMessageId = focusId, highlightQuery = q,
                    )
                }
            }
        }
    }

    fun onInputChange(text: String) {
        _state.update { it.copy(input = text) }
    }

    /** Envía lo que el usuario escribió en el input. */
    fun send() {
        val text = _state.value.input.trim()
        // Empty input, a reply in progress or a blocked chat send nothing.
        if (text.isEmpty() || _state.value.isTyping || _state.value.blocked) return
        dispatch(text)
    }

    /** Pastilla sugerida → la envía directo, sin pasar por el input. */
    fun sendSuggestion(text: String) {
        // A suggestion bypasses the input, so typed text stays where it is.
        if (_state.value.isTyping || _state.value.blocked) return
        dispatch(text)
    }

    /** Agrega el mensaje del usuario + una burbuja vacía del asistente que se
     *  llena con los deltas reales. El typewriter interno la revela. */
    private fun dispatch(text: String) {
        // The intro is cancelled so its typewriter stops writing greetingShown, which is set to
        // the full length below.
        introJob?.cancel()
        val current = _state.value
        val list = buildList {
            addAll(current.messages)
            // On an empty chat, the greeting on screen becomes a real assistant message. It then
            // stays visible and is sent as the first history turn.
            if (current.messages.isEmpty() && current.greeting.isNotEmpty()) {
                add(ChatMessage(nextId++, Role.Assistant, current.greeting))
            }
        }
        // History is built before the user message is added; the new text goes to streamReply as
        // its own argument.
        val history = list.map { ChatTurn(if (it.role == Role.User) "user" else "assistant", it.text) }
        val nowMillis = Clock.System.now().toEpochMilliseconds()
        val userMsg = ChatMessage(nextId++, Role.User, text, createdAt = nowMillis)
        // The assistant id is reserved up front so the delta callback, the turn callback and the
        // reveal loop all target the same bubble.
        val assistantId = nextId++
        // La burbuja asistente arranca VACÍA: el contenido lo revela el typewriter
        // progresivo con los tokens reales.
        _state.update {
            it.copy(
                messages = list + userMsg + ChatMessage(
                    assistantId, Role.Assistant, "", createdAt = nowMillis, revealed = 0,
                ),
                input = "", isTyping = true, intro = IntroPhase.Ready, greetingShown = it.greeting.length,
                showSuggestions = false, focusMessageId = null, highlightQuery = null,
            )
        }

        // This flag is shared by the reply coroutine and the reveal loop. It turns false from the
        // error callback or after streamReply returns.
        val streaming = Ref.BooleanRef().apply { element = true }
        // Revelado progresivo: mueve `revealed` hacia lo ya recibido en pasos pequeños.
        revealJob?.cancel()
        revealJob = viewModelScope.launch {
            while (isActive) {
                val msg = _state.value.messages.firstOrNull { it.id == assistantId }
                // A `revealed` of Int.MAX_VALUE counts as fully shown and is skipped. Otherwise
                // `revealed` only moves toward the length of the text received so far.
                if (msg != null && msg.revealed != Int.MAX_VALUE && msg.revealed < msg.text.length) {
                    // The step is an eighth of the pending characters, clamped to 1..6. With 40
                    // characters pending, 40/8 = 5 are revealed per 16 ms tick. With 3 pending,
                    // 3/8 = 0 is raised to 1. With 100 pending, 12 is capped at 6.
                    val step = ((msg.text.length - msg.revealed) / 8).coerceIn(1, 6)
                    val next = (msg.revealed + step).coerceAtMost(msg.text.length)
                    _state.update { s ->
                        s.copy(messages = s.messages.map { if (it.id == assistantId) it.copy(revealed = next) else it })
                    }
                } else if (!streaming.element) {
                    break // terminó el stream y se vació lo pendiente
                }
                delay(16)
            }
        }
        replyJob?.cancel()
        replyJob = viewModelScope.launch {
            val result = assistant.streamReply(
                text, history, currentConversationId,
                { delta ->
                    // Solo acumula; el typewriter lo va soltando.
                    _state.update { s ->
                        s.copy(messages = s.messages.map {
                            if (it.id == assistantId) it.copy(text = it.text + delta) else it
                        })
                    }
                },
                { message, retryAfter -> showBlocked(assistantId, streaming, message, retryAfter) },
                { id ->
                    currentConversationId = id
                    _state.update { it.copy(conversationId = id, conversationTitle = titleFrom(text)) }
                },
                { turnId ->
                    _state.update { s ->
                        s.copy(messages = s.messages.map { if (it.id == assistantId) it.copy(turnId = turnId) else it })
                    }
                },
            )
            // Termina la generación → el revelador drena el resto y se detiene.
            if (result is AppResult.Success) {
                streaming.element = false
                _state.update { it.copy(isTyping = false) }
            }
            if (result is AppResult.Failure) {
                streaming.element = false
                _state.update { s ->
                    s.copy(
                        messages = s.messages.map {
                            if (it.id == assistantId && it.text.isEmpty()) {
                                // Same rule as the error callback: a bubble that already has
                                // streamed text keeps it.
                                it.copy(text = "Uy, me quedé sin señal \uD83D\uDCE1 Intenta de nuevo en un momentito.")
                            } else {
                                it
                            }
                        },
                        isTyping = false,
                    )
                }
            }
        }
    }

    /** Saludo contextual (fallback), con datos de la ruta + evento. */
    private fun buildGreeting(): String {
        val pct = (RUTA_MOCK.overallProgress * 100f).roundToInt()
        val days = EVENTOS_MOCK.event.days
        return "Hola, $firstName \uD83D\uDC4B Soy AECODITO, tu copiloto de IA. Vas $pct% en tu ruta " +
            "y el AI Summit es en $days días. ¿Te preparo tu próximo módulo?"
    }

    // ── Chat: guardar / eliminar la conversación actual ──────────────

    /** Marca/desmarca la conversación actual como guardada (optimista; se revierte si falla). */
    fun starCurrent() {
        val id = currentConversationId ?: return
        val next = !_state.value.conversationStarred
        _state.update { it.copy(conversationStarred = next) }
        viewModelScope.launch {
            val result = assistant.starConversation(id, next)
            if (result is AppResult.Failure) {
                // The star reverts to its previous value if the request fails.
                _state.update { s -> s.copy(conversationStarred = !next) }
            }
        }
    }

    /** Elimina del historial la conversación actual y reinicia el chat. */
    fun deleteCurrent() {
        val id = currentConversationId ?: return
        // The id is captured before clearChat resets currentConversationId.
        viewModelScope.launch { assistant.deleteConversation(id) }
        clearChat()
    }

    /** Título de la conversación a partir del mensaje del usuario (≤60). */
    private fun titleFrom(firstMessage: String): String {
        val t = firstMessage.trim()
        // A 61-character message becomes its first 60 characters plus "…".
        return if (t.length <= 60) t else t.take(60) + "…"
    }

    /** 👍/👎 sobre una respuesta de AECODITO. Tap sobre el mismo valor lo desmarca (0). */
    fun rate(messageId: Long, value: Int) {
        val msg = _state.value.messages.firstOrNull { it.id == messageId } ?: return
        // A message without a turn id cannot be rated.
        val turnId = msg.turnId ?: return                   // sin turno aún → no hay a qué colgar
        // Sending the value already set clears it: feedback 1 with value 1 sends 0.
        val next = if (msg.feedback == value) 0 else value
        _state.update { s ->
            s.copy(messages = s.messages.map { if (it.id == messageId) it.copy(feedback = next) else it })
        }
        // The local value is applied first; the result of sendFeedback is not checked.
        viewModelScope.launch { assistant.sendFeedback(turnId, next) }
    }

    /** Reproducir / detener la lectura de un mensaje con la voz elegida. */
    fun play(messageId: Long) {
        // Tapping the message that is already playing acts as stop.
        if (_playback.value.playingMessageId == messageId) {
            stopPlayback()
            return
        }
        val raw = _state.value.messages.firstOrNull { it.id == messageId }?.text.orEmpty()
        if (raw.isBlank()) return

        // Se narra solo el texto hablable de cada fragmento.
        val chunks = speechChunks(raw)
        if (chunks.isEmpty()) return
        // The chunks are narrated joined by spaces. Their spans are flattened in the same order,
        // and playWithKaraoke picks spans[i] for the i-th word mark. Marks beyond spans.size get
        // no highlight.
        val narration = chunks.joinToString(" ") { it.ttsText }
        val chunkSpans = chunks.flatMap { it.spans }

        // Any previous reading is stopped before this message is marked as loading.
        ttsJob?.cancel()
        audioPlayer.stop()
        _playback.value = PlaybackUi(playingMessageId = messageId, loading = true)
        ttsJob = viewModelScope.launch {
            val cached = ttsCache[messageId]
            if (cached != null) {
                // Cached word marks are wrapped in an already-filled flow, so the highlight works
                // from the first position.
                playWithKaraoke(messageId, cached.audio, MutableStateFlow(cached.words), chunkSpans)
                return@launch
            }
            val wordsFlow = MutableStateFlow<List<WordMark>>(emptyList())
            var audio: ByteArray? = null
            assistant.streamSpeech(
                narration, _state.value.voiceProfile.openAiVoice, "es",
                { bytes ->
                    audio = bytes
                    // Playback starts as soon as the audio arrives, as a child of ttsJob, so
                    // cancelling ttsJob also stops it. Word marks may arrive later through
                    // wordsFlow, and each position tick reads the latest list.
                    launch { playWithKaraoke(messageId, bytes, wordsFlow, chunkSpans) }
                },
                { words ->
                    wordsFlow.value = words
                    // The audio is cached only once both the audio and the words exist. If the
                    // words come first, nothing is cached.
                    audio?.let { cacheAudio(messageId, SpeechAudio(audio = it, words = words)) }
                },
            )
            // The reset and the toast happen only if this message is still the one marked as
            // playing.
            if (audio == null && _playback.value.playingMessageId == messageId) {
                _playback.value = PlaybackUi()
                Toaster.show("Audio no disponible", "No pudimos generar la voz ahora mismo \uD83D\uDE4F", ToastKind.INFO)
            }
        }
    }

    /** Reproduce el MP3 mientras marca la palabra activa (resaltado karaoke). */
    private suspend fun playWithKaraoke(
        messageId: Long,
        audio: ByteArray,
        wordsFlow: StateFlow<List<WordMark>>,
        spans: List<WordSpan>,
    ) {
        // Empty audio ends playback without calling the player.
        if (audio.isEmpty()) {
            if (_playback.value.playingMessageId == messageId) _playback.value = PlaybackUi()
            return
        }
        _playback.update { it.copy(loading = false) }
        coroutineScope {
            var lastIndex = -1
            // Karaoke por POSICIÓN: marca la palabra que corresponde al instante actual.
            val karaokeJob = audioPlayer.positionSeconds
                .onEach { pos ->
                    val index = wordsFlow.value.indexOfLast { it.start <= pos }
                    // Comparing with lastIndex avoids pushing the same span again on every
                    // position tick.
                    if (index != lastIndex && index in spans.indices) {
                        lastIndex = index
                        val span = spans[index]
                        _playback.update {
                            if (it.playingMessageId == messageId) it.copy(activeWordStart = span.start, activeWordEnd = span.end) else it
                        }
                    }
                }
                .launchIn(this)
            // Progreso → muestreado cada 160 ms para no inundar la UI.
            val progressJob = audioPlayer.positionFraction
                .sample(160)
                .onEach { f ->
                    _playback.update { if (it.playingMessageId == messageId) it.copy(fraction = f) else it }
                }
                .launchIn(this)
            audioPlayer.play(audio, "audio/mpeg")
            // coroutineScope waits for its children. Both collectors must be cancelled once play
            // returns, or the scope would never finish.
            karaokeJob.cancel()
            progressJob.cancel()
        }
        // The reset happens only if no other message took over playback in the meantime.
        if (_playback.value.playingMessageId == messageId) _playback.value = PlaybackUi()
    }

    fun stopPlayback() {
        ttsJob?.cancel(); ttsJob = null
        audioPlayer.stop()
        if (_playback.value.playingMessageId != null) _playback.value = PlaybackUi()
    }

    /** Guarda un audio en la pequeña caché (FIFO de [TTS_CACHE_MAX]). */
    private fun cacheAudio(messageId: Long, speech: SpeechAudio) {
        ttsCache[messageId] = speech
        // LinkedHashMap keeps insertion order, so the first key is the oldest. With TTS_CACHE_MAX
        // = 4, caching a fifth id evicts the first one inserted. Re-caching an existing id keeps
        // its original position.
        while (ttsCache.size > TTS_CACHE_MAX) {
            val oldest = ttsCache.keys.firstOrNull() ?: break
            ttsCache.remove(oldest)
        }
    }

    // ── Dictado por voz al chat ─────────

    /**
     * Inicia el DICTADO nativo del SO.
     * El texto va apareciendo EN TIEMPO REAL en el input mientras el usuario habla
     * (base + parcial del reconocedor); lo dictado queda listo para revisar y enviar.
     */
    fun startDictation() {
        if (_state.value.isRecording) return
        recordJob?.cancel()
        recordJob = viewModelScope.launch {
            // On failure the state is untouched and isRecording stays false.
            if (!speechDictation.start()) return@launch          // sin soporte / sin permiso
            // The base is captured only after start succeeds. Each partial is joined to this base,
            // not to the current input, so a new partial replaces the previous one. For example,
            // base "Hola" with partial "qué tal" gives "Hola qué tal".
            dictateBase = _state.value.input
            _state.update { it.copy(isRecording = true, recordingAmplitude = 0f) }
            // Los resultados parciales se pintan en el input vía estos collectors, y
            // 'finished' cierra el dictado si el motor se corta solo.
            speechDictation.partialText.onEach { partial ->
                if (_state.value.isRecording) {
                    _state.update { it.copy(input = joinDictation(dictateBase, partial)) }
                }
            }.launchIn(this)
            speechDictation.amplitude.onEach { lvl ->
                if (_state.value.isRecording) _state.update { it.copy(recordingAmplitude = lvl) }
            }.launchIn(this)
            speechDictation.finished.onEach {
                if (_state.value.isRecording) {
                    recordJob?.cancel()
                    recordJob = null
                    _state.update {
                        // The input keeps whatever the partials left in it.
                        it.copy(isRecording = false, recordingAmplitude = 0f)
                    }
                }
            }.launchIn(this)
        }
    }

    /** Para el dictado: el usuario revisa el texto, sin enviar. */
    fun stopDictation() {
        if (!_state.value.isRecording) return
        speechDictation.stop()
        recordJob?.cancel()
        recordJob = null
        _state.update { it.copy(isRecording = false, recordingAmplitude = 0f) }
    }

    /** Descarta el dictado (restaura el input como estaba antes de empezar). */
    fun cancelDictation() {
        if (!_state.value.isRecording) return
        speechDictation.cancel()
        recordJob?.cancel()
        recordJob = null
        // Cancelling restores the input captured when dictation started.
        _state.update { it.copy(isRecording = false, recordingAmplitude = 0f, input = dictateBase) }
    }

    /** Une lo que ya había escrito con lo dictado, separando con un espacio. */
    private fun joinDictation(base: String, transcript: String): String = when {
        // Blank sides add no extra space: "" + "hola" gives "hola".
        base.isBlank() -> transcript
        transcript.isBlank() -> base
        else -> "$base $transcript"
    }

    /** Voz con la que se leen los mensajes del chat. */
    fun setVoiceProfile(profile: VoiceGender) {
        _state.update { it.copy(voiceProfile = profile) }
    }

    // ── Modo voz en tiempo real ──────

    fun openVoiceMode() {
        if (_voice.value.open) return
        // The profile and voice carry over between sessions; everything else starts fresh.
        _voice.update { VoiceSessionUi(open = true, status = VoiceStatus.Connecting, profile = it.profile, voiceName = it.voiceName) }
        voiceJob?.cancel()
        voiceJob = viewModelScope.launch {
            val micStarted = realtimeAudio.start()
            // If the mic fails, the modal stays open in Error and no session is requested.
            if (!micStarted) {
                _voice.update { it.copy(status = VoiceStatus.Error, error = "No pudimos acceder al micrófono.") }
                return@launch
            }
            realtimeAudio.setMuted(false)
            // All collectors run inside voiceJob, so cancelling it in closeVoiceMode stops them.
            // They are attached before connect so early audio and status are not missed.
            realtimeVoice.audioOut.onEach { chunk -> realtimeAudio.play(chunk) }.launchIn(this)   // IA → altavoz
            realtimeVoice.interrupted.onEach {       // barge-in: el modelo cortó → silencia YA
                // Output audio already queued is dropped as soon as the model is interrupted.
                realtimeAudio.flush()
                _voice.update { v -> v.copy(outputLevel = 0f) }
            }.launchIn(this)
            realtimeVoice.transcript.onEach { t ->
                _voice.update { if (t.fromUser) it.copy(userTranscript = t.text) else it.copy(aiTranscript = t.text) }
            }.launchIn(this)
            realtimeVoice.status.onEach { st -> onVoiceStatus(st) }.launchIn(this)
            // sample(60) limits amplitude updates to about one every 60 ms.
            realtimeAudio.amplitude.sample(60).onEach { amp -> _voice.update { it.copy(amplitude = amp) } }.launchIn(this)
            realtimeAudio.outputAmplitude.sample(60).onEach { amp -> _voice.update { it.copy(outputLevel = amp) } }.launchIn(this)

            // Al ABRIR: pide la sesión (CON presupuesto) y conecta.
            connectVoice(startBudget = true)
        }
    }

    /**
     * Pide al backend la configuración de la sesión de voz y conecta.
     * Si la cuota diaria está agotada → muestra el resumen de tiempo.
     * @param startBudget true al ABRIR el modal (arranca el presupuesto); false al
     *   reconectar en vivo para conservar lo ya gastado de la sesión.
     */
    private suspend fun connectVoice(startBudget: Boolean) {
        _voice.update { it.copy(status = VoiceStatus.Connecting) }
        // The voice name is read from state, so selectVoice and selectVoiceProfile must store it
        // before reconnecting.
        val voiceName = _voice.value.voiceName
        val result = assistant.openVoiceSession(voiceName)
        if (result is AppResult.Success) {
            val cfg = result.data
            // A session that arrives after voice mode was closed is ended instead of connected.
            if (!_voice.value.open) {
                assistant.endVoiceSession(cfg.sessionId)
                return
            }
            // Each reconnect replaces the config, so closeVoiceMode ends only the latest session
            // id.
            voiceConfig = cfg
            _voice.update { it.copy(tier = cfg.tier, error = null) }
            // Only opening the modal resets the budget. Reconnects keep the running deadline and
            // the amount already spent.
            if (startBudget) {
                _voice.update { it.copy(budgetSecs = cfg.budgetSeconds, remainingSecs = cfg.budgetSeconds) }
                startBudgetCountdown(cfg.budgetSeconds)
            }
            realtimeVoice.connect(cfg, realtimeAudio.frames)
        }
        if (result is AppResult.Failure) {
            val e = result.error
            // The daily quota error closes voice mode and opens the time modal as expired. Any
            // other failure shows a toast and closes.
            if (e is AppError.RateLimit && e.code == "VOICE_DAILY_QUOTA") {
                closeVoiceMode()
                openTimeInfo(expired = true)
            } else {
                // A blank error message falls back to the generic retry text.
                Toaster.show("No pudimos conectar", e.message.ifBlank { "Reintenta en un momentito \uD83D\uDE4F" }, ToastKind.ERROR)
                closeVoiceMode()
            }
        }
    }

    /** Abre el modal de información de tiempo (expired=true al agotarse la cuota). */
    fun openTimeInfo(expired: Boolean) {
        _voice.update { it.copy(infoOpen = true, infoExpired = expired) }
    }

    fun closeTimeInfo() {
        _voice.update { it.copy(infoOpen = false) }
    }

    fun closeVoiceMode() {
        // This is a no-op when already closed with no job. It is reached from clearChat, errors,
        // quota and the farewell.
        if (!_voice.value.open && voiceJob == null) return
        // The flag is reset so the next session can say goodbye again.
        farewelling = false
        // The session id is read before voiceConfig is cleared below.
        val sessionId = voiceConfig?.sessionId
        budgetJob?.cancel(); budgetJob = null
        voiceJob?.cancel(); voiceJob = null
        realtimeVoice.close()
        realtimeAudio.stop()
        voiceConfig = null
        // Only the profile survives a close; every other field returns to its default.
        _voice.value = VoiceSessionUi(profile = _voice.value.profile)
        // Cierra la sesión en el backend.
        if (sessionId != null) viewModelScope.launch { assistant.endVoiceSession(sessionId) }
    }

    fun setMicMuted(muted: Boolean) {
        realtimeAudio.setMuted(muted)
        _voice.update { it.copy(micMuted = muted) }
        if (muted) Toaster.show("Shhh… modo secreto \uD83E\uDD2B", "AECODITO ya no te podrá escuchar", ToastKind.INFO)
        else Toaster.show("¡AECODITO te escucha! \uD83C\uDF99\uFE0F", "Habla, que está toda oreja", ToastKind.SUCCESS)
    }

    /** Cambia el perfil de voz (y su voz asociada); si el modo voz está abierto, reconecta. */
    fun selectVoiceProfile(profile: VoiceProfile) {
        if (_voice.value.profile == profile) return
        _voice.update { it.copy(profile = profile, voiceName = profile.geminiVoice) }
        if (_voice.value.open) {
            viewModelScope.launch { connectVoice(startBudget = false) }
        }
    }

    /** Elige la voz por su nombre. Si el modo voz está abierto, reconecta con la nueva voz
     *  conservando el presupuesto; si no, queda aplicada para la próxima conversación. */
    fun selectVoice(voice: String) {
        if (_voice.value.voiceName == voice) return
        _voice.update { it.copy(voiceName = voice) }
        if (_voice.value.open) {
            Toaster.show("Cambiando la voz \uD83C\uDF99\uFE0F", "AECODITO se reconecta un instante…", ToastKind.INFO)
            viewModelScope.launch { connectVoice(startBudget = false) }   // reconecta EN VIVO (conserva presupuesto)
        }
    }

    /**
     * Cambia el IDIOMA de AECODITO en la MISMA sesión: si el modo voz está abierto envía
     * una instrucción de sistema, sin reconectar.
     */
    fun selectLanguage(code: String) {
        if (_voice.value.langCode == code) return
        _voice.update { it.copy(langCode = code) }
        if (_voice.value.open) {
            // With the modal closed, only the stored code changes and nothing is sent.
            realtimeVoice.sendText(langDirective(code))
        }
        val (name, flag) = langBadge(code)
        Toaster.show(
            "Idioma: $name $flag",
            if (code == "auto") "AECODITO seguirá tu idioma" else "AECODITO te hablará en $name",
            ToastKind.SUCCESS,
        )
    }

    private fun onVoiceStatus(s: VoiceStatus) {
        _voice.update { it.copy(status = s) }
        when (s) {
            // Reconexión: pide una sesión nueva conservando el presupuesto.
            VoiceStatus.Reconnecting -> viewModelScope.launch { connectVoice(startBudget = false) }
            VoiceStatus.Error -> {
                // Se cortó: aviso y cierre, salvo que ya se esté despidiendo.
                if (_voice.value.open && !farewelling) {
                    Toaster.show("Se cortó la conversación", "Reintenta en un momentito \uD83D\uDE4F", ToastKind.ERROR)
                    closeVoiceMode()
                }
            }
            else -> {}
        }
    }

    /**
     * Despedida amable con el presupuesto agotado: le pedimos a AECODITO que cierre y
     * esperamos a que termine su turno (con timeout de seguridad) ANTES de cerrar.
     */
    internal fun gracefulFarewell() {
        // Repeated calls during the same farewell are ignored.
        if (farewelling) return
        farewelling = true
        viewModelScope.launch {
            realtimeVoice.sendText(NUDGE_CLOSE)
            // This waits at most 12 s for the first turnComplete and closes anyway on timeout.
            withTimeoutOrNull(12_000) { realtimeVoice.turnComplete.first() }
            Toaster.show("¡Hasta pronto! \uD83D\uDC4B", "Fueron unos buenos minutos \uD83E\uDDE1", ToastKind.SUCCESS)
            delay(300)
            closeVoiceMode()
        }
    }

    /** Cuenta regresiva del presupuesto de la SESIÓN (derivado de un deadline, no resta enteros). */
    private fun startBudgetCountdown(budgetSecs: Int) {
        budgetJob?.cancel()
        // A budget of zero or less starts no countdown, so there is never a farewell.
        if (budgetSecs <= 0) return
        // The deadline is in epoch ms: a 300 s budget gives now + 300 000. Each tick recomputes
        // from the clock, so delay drift never accumulates.
        val deadline = Clock.System.now().toEpochMilliseconds() + budgetSecs * 1_000L
        // Each second: the time left, the wrap-up nudges near the end and the farewell at zero.
        budgetJob = viewModelScope.launch { BudgetCountdown(deadline, this@AssistantViewModel).run(this) }
    }

    override fun onCleared() {
        replyJob?.cancel(); introJob?.cancel(); blockJob?.cancel(); revealJob?.cancel()
        ttsJob?.cancel(); recordJob?.cancel(); voiceJob?.cancel(); budgetJob?.cancel()
        realtimeVoice.close()
        realtimeAudio.stop()
        speechDictation.release()
        audioPlayer.release()
        audioRecorder.release()
        super.onCleared()
    }

    /** Primer nombre del usuario; si no hay, su nombre visible o "Estudiante". */
    private fun firstNameOf(user: User?): String {
        // The full name is trimmed and split on spaces, and the first non-empty piece wins. If
        // that fails, displayName is used, then "Estudiante".
        val first = user?.fullName?.trim().orEmpty().split(' ').firstOrNull { it.isNotBlank() }
        return first ?: user?.displayName?.takeIf { it.isNotBlank() } ?: "Estudiante"
    }

    private companion object {
        /** Enviado al agotarse el presupuesto para que AECODITO se despida. */
        const val NUDGE_CLOSE = "[SISTEMA: se acabó el tiempo. Cierra ahora con una despedida corta.]"
        const val NUDGE_WRAP =
            "[SISTEMA: quedan ~40 segundos de la sesión. Ve cerrando la idea y despídete con calidez, breve.]"

        /** Techo de la caché de audios TTS. */
        const val TTS_CACHE_MAX = 4

        val FALLBACK_SUGGESTIONS = listOf(
            "Resúmeme mi próximo módulo",
            "¿Qué llevo al AI Summit?",
            "Tips de Revit + IA",
            "¿En qué voy bien?",
        )

        /**
         * Any code other than pt, es or en, including "auto", returns the follow-the-user
         * directive.
         */
        fun langDirective(code: String): String = when (code) {
            "pt" -> "[SISTEMA: responda SEMPRE em português a partir de agora, não importa em que idioma falem com você.]"
            "es" -> "[SISTEMA: responde SIEMPRE en español a partir de ahora, sin importar en qué idioma te hablen.]"
            "en" -> "[SISTEMA: from now on ALWAYS reply in English, regardless of the user's language.]"
            else -> "[SISTEMA: vuelve a adaptar tu idioma al del usuario automáticamente, sin forzar ninguno.]"
        }

        /**
         * Any code other than pt, es or en, including "auto", gets the automatic badge.
         */
        fun langBadge(code: String): Pair<String, String> = when (code) {
            "pt" -> "Português" to "\uD83C\uDDE7\uD83C\uDDF7"
            "es" -> "Español" to "\uD83C\uDDF5\uD83C\uDDEA"
            "en" -> "English" to "\uD83C\uDDFA\uD83C\uDDF8"
            else -> "Automático" to "\uD83C\uDF10"
        }
    }
}
