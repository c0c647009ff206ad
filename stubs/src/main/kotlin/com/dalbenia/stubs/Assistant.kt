// Stand-in backend (see StubServer.kt): the assistant. Its model, speech synthesis, speech recognition
// and realtime voice are AI services upstream; here they are plain stand-ins. Replies are composed from
// the user's message, the catalog and the user's progress. Speech is "tone speech": each character is a
// short tone, so the audio is real, playable and as long as its text, and the stand-in recognition
// (transcribe, voice) reads tone speech back; other audio is recognized as nothing.
package com.dalbenia.stubs

import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.header
import io.ktor.server.response.respondTextWriter
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readBytes
import io.ktor.websocket.readText
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.io.ByteArrayOutputStream
import java.io.Writer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/** Tone speech: one tone per character (after [fold]), [SYMBOL_SECONDS] each; PCM16 mono. */
object ToneSpeech {
    const val ALPHABET = " abcdefghijklmnopqrstuvwxyz0123456789.,;:?!¿¡-'"
    const val SYMBOL_SECONDS = 0.06

    private fun freq(i: Int) = 500.0 + 50.0 * i
    fun text(s: String) = fold(s).map { if (it in ALPHABET) it else ' ' }.joinToString("").replace(Regex(" +"), " ").trim()

    fun encode(s: String, rate: Int): ShortArray {
        val n = (rate * SYMBOL_SECONDS).toInt()
        val out = ShortArray(text(s).length * n)
        text(s).forEachIndexed { k, c ->
            val f = freq(ALPHABET.indexOf(c))
            for (i in 0 until n) {
                val fade = min(1.0, min(i, n - 1 - i) / (0.005 * rate)) // 5 ms ramps, no clicks
                out[k * n + i] = (9000 * fade * sin(2 * PI * f * i / rate)).toInt().toShort()
            }
        }
        return out
    }

    /** Reads tone speech back; windows that are not one clear tone (voice, noise, silence) give nothing. */
    fun decode(pcm: ShortArray, rate: Int): String {
        val n = (rate * SYMBOL_SECONDS).toInt()
        val start = pcm.indexOfFirst { abs(it.toInt()) > 1500 }.takeIf { it >= 0 } ?: return ""
        val sb = StringBuilder()
        var at = (start - (0.005 * rate).toInt()).coerceAtLeast(0)
        while (at + n <= pcm.size) {
            val from = at + n / 8
            val len = n * 3 / 4
            val energy = (from until from + len).sumOf { pcm[it].toDouble() * pcm[it] }
            if (energy / len > 250_000) {
                val powers = ALPHABET.indices.map { goertzel(pcm, from, len, freq(it), rate) }
                val best = powers.indices.maxBy { powers[it] }
                if (powers[best] > 0.6 * powers.sum()) sb.append(ALPHABET[best])
            }
            at += n
        }
        return sb.toString().replace(Regex(" +"), " ").trim()
    }

    private fun goertzel(pcm: ShortArray, from: Int, len: Int, f: Double, rate: Int): Double {
        val c = 2 * cos(2 * PI * f / rate)
        var s1 = 0.0; var s2 = 0.0
        for (i in from until from + len) { val s0 = pcm[i] + c * s1 - s2; s2 = s1; s1 = s0 }
        return s1 * s1 + s2 * s2 - c * s1 * s2
    }

    fun bytes(pcm: ShortArray): ByteArray = ByteBuffer.allocate(pcm.size * 2).order(ByteOrder.LITTLE_ENDIAN).apply { pcm.forEach(::putShort) }.array()
    fun samples(bytes: ByteArray, from: Int = 0): ShortArray = ByteBuffer.wrap(bytes, from, (bytes.size - from) / 2 * 2).order(ByteOrder.LITTLE_ENDIAN)
        .asShortBuffer().let { b -> ShortArray(b.remaining()).also(b::get) }

    fun wav(pcm: ShortArray, rate: Int): ByteArray {
        val data = bytes(pcm)
        return ByteBuffer.allocate(44 + data.size).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data.size); put("WAVEfmt ".toByteArray()); putInt(16); putShort(1); putShort(1)
            putInt(rate); putInt(rate * 2); putShort(2); putShort(16); put("data".toByteArray()); putInt(data.size); put(data)
        }.array()
    }

    /** The sample rate and samples of a PCM16 mono WAV; else null. */
    fun readWav(b: ByteArray): Pair<Int, ShortArray>? {
        if (b.size < 44 || String(b, 0, 4) != "RIFF" || String(b, 8, 4) != "WAVE") return null
        val buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN)
        var at = 12
        var rate = 16000
        while (at + 8 <= b.size) {
            val id = String(b, at, 4)
            val size = buf.getInt(at + 4)
            if (id == "fmt ") rate = buf.getInt(at + 12)
            if (id == "data") return rate to samples(b.copyOfRange(at + 8, min(b.size, at + 8 + size)))
            at += 8 + size
        }
        return null
    }
}

class Assistant(private val stub: StubServer) {
    class Message(val role: String, val content: String, val turnId: String?, val at: Long = System.currentTimeMillis()) {
        @Volatile var feedback = 0
    }
    class Conversation(val id: String, val userId: String, val title: String) {
        val messages = CopyOnWriteArrayList<Message>()
        @Volatile var starred = false
        val createdAt = System.currentTimeMillis()
    }
    class VoiceSession(val id: String, val userId: String, val voice: String, val budget: Int, val expiresAt: Long) {
        @Volatile var started: Instant? = null
        @Volatile var counted = false
    }

    private val voices = listOf("Sulafat", "Aoede", "Kore", "Charon", "Orus", "Enceladus") // the app's voices (VOICES)
    private val conversations = ConcurrentHashMap<String, Conversation>()
    private val recent = ConcurrentHashMap<String, CopyOnWriteArrayList<Instant>>()
    private val voiceSessions = ConcurrentHashMap<String, VoiceSession>()
    private val voiceUsed = ConcurrentHashMap<String, Int>() // "userId/date" → seconds
    private val learning get() = stub.learning

    // ---- replies ----

    private val stop = setOf("como", "para", "sobre", "quiero", "puedo", "tengo", "cual", "cuales", "donde", "esta", "este", "esto", "que", "una", "uno", "los", "las", "del", "con", "por", "mas", "hola")

    /** Catalog items a text names: tools by name, skills by name or keyword, routes and capsules by shared words. */
    private fun mentions(text: String): List<JsonObject> {
        val f = fold(text)
        val w = words(text).filter { it.length > 3 && it !in stop }.toSet()
        val byWords = { o: JsonObject, key: String -> words(o.s(key)).count { it in w } }
        return learning.tools.filter { learning.named(f, it) } +
            learning.skills.filter { s -> (listOf(s.s("name")) + s.list("keywords")).any { f.contains(fold(it)) } || byWords(s, "name") >= 2 } +
            learning.routes.filter { byWords(it, "name") >= 1 } + learning.capsules.filter { byWords(it, "title") >= 2 }
    }

    private fun routeOf(item: JsonObject): JsonObject? = when {
        item.s("id").startsWith("t-") -> learning.routes.firstOrNull { item.s("slug") in learning.routeTools(it) }
        item.s("id").startsWith("s-") -> learning.routes.firstOrNull { r -> r["clusters"].arr().any { item.s("id") in it.list("skills") } }
        item.s("id").startsWith("lr-") -> item
        else -> learning.routes.firstOrNull { r -> r["clusters"].arr().any { c -> c["modules"].arr().any { item.s("id") in it.list("capsules") } } }
    }

    private fun capsulesOf(r: JsonObject) = r["clusters"].arr().flatMap { c -> c["modules"].arr().flatMap { it.list("capsules") } }
        .mapNotNull { id -> learning.capsules.firstOrNull { it.s("id") == id } }

    fun reply(u: User, message: String, history: List<String> = emptyList()): String {
        val f = fold(message)
        val parts = mutableListOf<String>()
        if (Regex("\\b(hola|buenas|buenos)\\b").containsMatchIn(f)) parts += "¡Hola, ${u.firstName}!"
        if (Regex("\\b(progreso|avance|nivel|xp|monedas|puntos)\\b").containsMatchIn(f)) {
            val coins = stub.rewards.ledger.filter { it.userId == u.id }.sumOf { it.coins }
            parts += "Vas en el nivel ${stub.rewards.levelOf(u).s("title")} con ${stub.rewards.totalXp(u)} XP y $coins monedas."
        }
        val found = mentions(message).ifEmpty { history.asReversed().firstNotNullOfOrNull { h -> mentions(h).ifEmpty { null } }.orEmpty() }
        for (item in found.distinctBy { routeOf(it)?.s("id") to it.s("id") }.take(2)) {
            val r = routeOf(item) ?: continue
            val caps = capsulesOf(r)
            val example = caps.firstOrNull { c -> words(c.s("title") + " " + c.s("description")).any { it in words(item.s("name") + " " + item.s("title")) } } ?: caps.first()
            val name = item.s("name").ifEmpty { item.s("title") }
            parts += if (item === r) "La ruta ${r.s("name")} tiene ${caps.size} cápsulas (${caps.sumOf { it.n("duration_seconds").toInt() } / 60} min): ${r.s("description")}"
            else "$name lo trabajas en la ruta ${r.s("name")}; empieza por «${example.s("title")}» (${example.n("duration_seconds").toInt() / 60} min): ${example.s("description")}"
        }
        if (found.isEmpty()) {
            val active = learning.of(u).activeRoutes.mapNotNull { id -> learning.routes.firstOrNull { it.s("id") == id } }
            val next = active.firstOrNull()?.let(::capsulesOf)?.firstOrNull()
            val miss = if (parts.isEmpty()) "No encuentro «${message.trim().take(60)}» en el catálogo. " else ""
            parts += if (next != null) "${miss}En tu ruta ${active.first().s("name")} te toca «${next.s("title")}»."
            else "${miss}Puedo ayudarte con ${learning.tools.take(4).joinToString(", ") { it.s("name") }} o con las rutas ${learning.routes.joinToString(", ") { it.s("name") }}."
        }
        return parts.joinToString(" ")
    }

    // ---- conversations ----

    private fun own(u: User, id: String?) = conversations[id.orEmpty()]?.takeIf { it.userId == u.id } ?: fail(404, "CONVERSATION_NOT_FOUND", "No existe esa conversación")

    private fun conversationDto(c: Conversation, match: String? = null) = obj(
        "id" to c.id, "title" to c.title, "last_message" to c.messages.lastOrNull()?.content.orEmpty().take(120), "message_count" to c.messages.size,
        "starred" to c.starred, "created_at" to c.createdAt, "last_at" to (c.messages.lastOrNull()?.at ?: c.createdAt), "match_turn_id" to match,
    )

    private suspend fun ApplicationCall.sse(block: suspend Writer.() -> Unit) {
        response.header("Cache-Control", "no-cache")
        respondTextWriter(ContentType.Text.EventStream) { block() }
    }

    private fun Writer.event(name: String, data: Any?) { write("event: $name\ndata: ${j(data)}\n\n"); flush() }

    /** The knowledge graph of a user: the active routes' axes and skills, and what their conversations named. */
    private fun graph(u: User): JsonObject {
        val texts = conversations.values.filter { it.userId == u.id }.flatMap { c -> c.messages.filter { it.role == "user" }.map { it.content } }
        val mentioned = texts.map { t -> mentions(t).map { it.s("id") }.toSet() }
        val count = mentioned.flatten().groupingBy { it }.eachCount()
        val mastered = stub.rewards.ledger.filter { it.userId == u.id && it.eventType == "quiz.completed" }.mapNotNull { e ->
            learning.blocks.flatMap { it["modules"].arr() }.mapNotNull { it["question"]?.jsonObject }.firstOrNull { it.s("id") == e.reference }?.s("skill")
        }.toSet()
        val routes = learning.of(u).activeRoutes.mapNotNull { id -> learning.routes.firstOrNull { it.s("id") == id } }
        val nodes = LinkedHashMap<String, JsonObject>()
        val edges = mutableListOf<JsonObject>()
        val max = (count.values.maxOrNull() ?: 1).toDouble()
        fun node(o: JsonObject, kind: String) = nodes.getOrPut(o.s("id")) {
            val state = when { o.s("id") in mastered -> "mastered"; o.s("id") in count -> "explored"; else -> "pending" }
            obj("ref" to o.s("id"), "label" to o.s("name"), "kind" to kind, "state" to state, "relevance" to ((count[o.s("id")] ?: 0) / max).coerceAtLeast(0.1))
        }
        val clusters = routes.flatMap { it["clusters"].arr() }
        for (r in routes) { node(r, "route"); r["clusters"].arr().forEach { c -> node(c, "eje"); edges += obj("a" to r.s("id"), "b" to c.s("id"), "kind" to "contains", "strength" to 1.0) } }
        for (c in clusters) c.list("skills").mapNotNull { id -> learning.skills.firstOrNull { it.s("id") == id } }.forEach { s ->
            node(s, "skill"); edges += obj("a" to c.s("id"), "b" to s.s("id"), "kind" to "teaches", "strength" to 1.0)
        }
        (learning.tools + learning.skills).filter { it.s("id") in count }.forEach { node(it, if (it.s("id").startsWith("t-")) "tool" else "skill") }
        mentioned.flatMap { ids -> ids.filter { it in nodes }.let { l -> l.flatMap { a -> l.filter { it > a }.map { a to it } } } }.groupingBy { it }.eachCount()
            .forEach { (pair, n) -> edges += obj("a" to pair.first, "b" to pair.second, "kind" to "related", "strength" to min(1.0, n / 3.0)) }
        val concepts = nodes.values.filter { it.s("kind") in setOf("skill", "tool") }
        return obj("nodes" to nodes.values, "edges" to edges, "stats" to obj(
            "concepts_explored" to concepts.count { it.s("state") != "pending" }, "mastered" to concepts.count { it.s("state") == "mastered" },
            "ejes_covered" to clusters.count { c -> c.list("skills").any { it in count || it in mastered } }, "ejes_total" to clusters.size,
            "level" to stub.rewards.levelOf(u).n("level").toInt(), "tier" to if (learning.isVip(u)) "vip" else "libre"))
    }

    // ---- voice ----

    private fun usedKey(userId: String) = "$userId/${LocalDate.now(ZoneOffset.UTC)}"

    private fun endVoice(s: VoiceSession) {
        val start = s.started ?: return
        synchronized(s) { if (s.counted) return; s.counted = true }
        voiceUsed.merge(usedKey(s.userId), (Instant.now().epochSecond - start.epochSecond).toInt().coerceAtLeast(1), Int::plus)
    }

    private fun serverContent(vararg p: Pair<String, Any?>) = Frame.Text(obj("serverContent" to obj(*p)).toString())

    /** One voice turn: what was heard, the reply's text, its audio (PCM16 24 kHz) in chunks, turn complete. */
    private suspend fun io.ktor.server.websocket.DefaultWebSocketServerSession.answer(u: User, heard: String, seconds: Double) {
        if (heard.isNotBlank()) send(serverContent("inputTranscription" to obj("text" to heard)))
        val text = if (heard.isBlank()) "No alcancé a entender tus ${"%.1f".format(seconds)} segundos de audio, ${u.firstName}; ¿lo repites o lo escribes?" else reply(u, heard)
        send(serverContent("outputTranscription" to obj("text" to text)))
        ToneSpeech.bytes(ToneSpeech.encode(text, 24000)).toList().chunked(9600).forEach { chunk ->
            send(serverContent("modelTurn" to obj("parts" to listOf(obj("inlineData" to obj("mimeType" to "audio/pcm;rate=24000", "data" to Base64.getEncoder().encodeToString(chunk.toByteArray())))))))
        }
        send(serverContent("turnComplete" to true))
    }

    fun routes(r: Route) = with(r) {
        val user = { call: ApplicationCall -> stub.accounts.user(call) }
        get("/summit/assistant/bootstrap") {
            val u = user(call)
            val name = call.request.queryParameters["name"]?.takeIf { it.isNotBlank() } ?: u.firstName
            val routes = learning.of(u).activeRoutes.mapNotNull { id -> learning.routes.firstOrNull { it.s("id") == id } }.ifEmpty { learning.routes.take(1) }
            val tools = routes.flatMap(learning::routeTools).distinct().mapNotNull { s -> learning.tools.firstOrNull { it.s("slug") == s } }
            call.ok(obj("greeting" to "Hola, $name. Sigamos con ${routes.joinToString(" y ") { it.s("name") }}.",
                "suggestions" to tools.take(2).map { "¿Dónde aprendo ${it.s("name")}?" } + routes.map { "¿Qué incluye la ruta ${it.s("name")}?" } + "¿Cómo va mi progreso?"))
        }
        post("/summit/assistant/chat") {
            val u = user(call)
            val b = call.body()
            val message = b.req("message", label = "tu mensaje")
            val now = Instant.now()
            val times = recent.getOrPut(u.id) { CopyOnWriteArrayList() }.apply { removeIf { it.isBefore(now.minusSeconds(60)) } }
            if (times.size >= stub.settings.chatPerMinute) {
                val wait = (60 - (now.epochSecond - times.first().epochSecond)).coerceAtLeast(1)
                return@post call.sse { event("blocked", obj("message" to "Enviaste ${times.size} mensajes en un minuto; espera $wait s.", "retryAfter" to wait)) }
            }
            times += now
            val c = b.str("conversation_id")?.let { conversations[it]?.takeIf { c -> c.userId == u.id } }
                ?: Conversation(newId(), u.id, message.take(48)).also { conversations[it.id] = it }
            val history = b.objects("history").filter { it.str("role") == "user" }.mapNotNull { it.str("content") }
            call.sse {
                event("conversation", obj("id" to c.id))
                try {
                    val text = reply(u, message, history)
                    val turn = newId()
                    c.messages += Message("user", message, null)
                    c.messages += Message("assistant", text, turn)
                    Regex("\\S+\\s*").findAll(text).forEach { event("token", obj("t" to it.value)); delay(15) }
                    event("turn", obj("id" to turn))
                } catch (e: Exception) {
                    event("error", obj("message" to (e.message ?: "error")))
                }
            }
        }
        get("/summit/assistant/conversations") {
            val u = user(call)
            val q = call.request.queryParameters["q"]?.let(::fold)?.trim().orEmpty()
            val limit = call.request.queryParameters["limit"]?.toIntOrNull()?.coerceIn(1, 100) ?: 50
            val mine = conversations.values.filter { it.userId == u.id }.sortedByDescending { it.messages.lastOrNull()?.at ?: it.createdAt }
            val found = mine.mapNotNull { c ->
                if (q.isEmpty()) c to null
                else c.messages.firstOrNull { fold(it.content).contains(q) }?.let { m -> c to (m.turnId ?: c.messages.getOrNull(c.messages.indexOf(m) + 1)?.turnId) }
                    ?: (c to null).takeIf { fold(c.title).contains(q) }
            }
            call.ok(found.drop(call.request.queryParameters["offset"]?.toIntOrNull() ?: 0).take(limit).map { (c, m) -> conversationDto(c, m) })
        }
        get("/summit/assistant/conversations/{id}") {
            call.ok(own(user(call), call.parameters["id"]).messages.map {
                obj("role" to it.role, "content" to it.content, "created_at" to it.at, "turn_id" to it.turnId, "feedback" to it.feedback)
            })
        }
        patch("/summit/assistant/conversations/{id}/star") {
            val c = own(user(call), call.parameters["id"])
            c.starred = call.body().bool("starred") ?: fail(422, "VALIDATION_ERROR", "Falta starred", "starred")
            call.ok(conversationDto(c))
        }
        delete("/summit/assistant/conversations/{id}") {
            conversations.remove(own(user(call), call.parameters["id"]).id)
            call.ok(obj("message" to "Conversación eliminada"))
        }
        post("/summit/assistant/feedback") {
            val u = user(call)
            val b = call.body()
            val turn = b.req("turn_id", label = "el turno")
            val value = b.int("value")?.takeIf { it in -1..1 } ?: fail(422, "VALIDATION_ERROR", "El valor va de -1 a 1", "value")
            val m = conversations.values.filter { it.userId == u.id }.flatMap { it.messages }.firstOrNull { it.turnId == turn }
                ?: fail(404, "TURN_NOT_FOUND", "No existe ese turno")
            m.feedback = value
            call.ok(obj("message" to "Gracias"))
        }
        get("/summit/assistant/graph") { call.ok(graph(user(call))) }
        post("/summit/assistant/tts") {
            user(call)
            val b = call.body()
            val spoken = Regex("\\S+").findAll(b.req("text", label = "el texto")).map { it.value }.filter { ToneSpeech.text(it).isNotEmpty() }.toList()
            if (spoken.isEmpty()) fail(422, "VALIDATION_ERROR", "El texto no tiene nada que leer", "text")
            val wav = ToneSpeech.wav(ToneSpeech.encode(spoken.joinToString(" ") { ToneSpeech.text(it) }, 24000), 24000)
            var at = 0
            val marks = spoken.map { w ->
                val len = ToneSpeech.text(w).length
                obj("w" to w, "start" to at * ToneSpeech.SYMBOL_SECONDS, "end" to (at + len) * ToneSpeech.SYMBOL_SECONDS).also { at += len + 1 }
            }
            call.sse {
                event("audio", obj("mime" to "audio/wav", "audio" to Base64.getEncoder().encodeToString(wav)))
                event("words", obj("words" to marks))
            }
        }
        post("/summit/assistant/transcribe") {
            user(call)
            val (rate, pcm) = ToneSpeech.readWav(call.receive<ByteArray>()) ?: fail(422, "INVALID_AUDIO", "Se espera audio WAV PCM16")
            call.ok(obj("text" to ToneSpeech.decode(pcm, rate)))
        }
        post("/summit/assistant/voice/token") {
            val u = user(call)
            val voice = call.body().str("voice")?.takeIf { it.isNotBlank() } ?: voices.first()
            if (voice !in voices) fail(422, "UNKNOWN_VOICE", "Voces: ${voices.joinToString()}", "voice")
            val left = stub.settings.voiceDailySeconds - (voiceUsed[usedKey(u.id)] ?: 0)
            if (left <= 0) throw ApiException(429, "VOICE_DAILY_QUOTA", "Ya usaste tus minutos de voz de hoy", meta = mapOf(
                "retry_after" to (LocalDate.now(ZoneOffset.UTC).plusDays(1).atStartOfDay().toEpochSecond(ZoneOffset.UTC) - Instant.now().epochSecond).toString()))
            val s = VoiceSession("vs_" + secret(), u.id, voice, min(left, stub.settings.voiceSessionSeconds), System.currentTimeMillis() + 60_000)
            voiceSessions[s.id] = s
            call.ok(obj("expires_at" to s.expiresAt, "voice" to voice, "model" to "stand-in-tone-voice", "tier" to if (learning.isVip(u)) "vip" else "libre",
                "session_budget_seconds" to s.budget, "session_id" to s.id))
        }
        post("/summit/assistant/voice/end") {
            val u = user(call)
            call.body().str("session_id")?.let { voiceSessions[it] }?.takeIf { it.userId == u.id }?.let(::endVoice)
            call.ok(obj("message" to "Sesión de voz cerrada"))
        }
        webSocket("/voice/live") {
            val s = call.request.queryParameters["ticket"]?.let { voiceSessions[it] }
            val u = s?.takeIf { it.started == null && it.expiresAt > System.currentTimeMillis() }?.let { stub.accounts.byId(it.userId) }
                ?: return@webSocket close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "ticket no válido"))
            s.started = Instant.now()
            send(Frame.Text("""{"setupComplete":{}}"""))
            val budget = launch {
                delay(s.budget * 1000L)
                send(Frame.Text(obj("goAway" to obj("timeLeft" to "0s")).toString()))
                close(CloseReason(CloseReason.Codes.NORMAL, "tiempo agotado"))
            }
            val heard = ByteArrayOutputStream()
            var speaking = false
            var quietMs = 0
            try {
                for (frame in incoming) {
                    val json = runCatching { Json.parseToJsonElement(if (frame is Frame.Binary) frame.readBytes().decodeToString() else (frame as Frame.Text).readText()).jsonObject }.getOrNull() ?: continue
                    Body(json).obj("client_content").objects("turns").flatMap { it.objects("parts") }.mapNotNull { it.str("text") }
                        .filter { !it.trimStart().startsWith("[") }.forEach { answer(u, it.trim(), 0.0) }
                    val chunk = Body(json).obj("realtime_input").obj("audio").str("data")?.let { Base64.getDecoder().decode(it) } ?: continue
                    val pcm = ToneSpeech.samples(chunk)
                    val loud = pcm.isNotEmpty() && sqrt(pcm.sumOf { it.toDouble() * it } / pcm.size) > 800
                    if (loud || speaking) heard.write(chunk)
                    if (loud) { speaking = true; quietMs = 0 } else if (speaking) quietMs += pcm.size * 1000 / 16000
                    if (speaking && quietMs >= 700) {
                        val all = ToneSpeech.samples(heard.toByteArray())
                        answer(u, ToneSpeech.decode(all, 16000), all.size / 16000.0)
                        heard.reset(); speaking = false; quietMs = 0
                    }
                }
            } finally {
                budget.cancel()
                endVoice(s)
            }
        }
    }
}
