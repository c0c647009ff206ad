// The stand-in backend: a small working replacement, in memory, for the DALBENIA server that the app's
// network layer talks to (main API, events API under /events-api/, two SSE streams and the voice
// WebSocket), written from the app's callers. It is not that server. README.md, "Stand-in backend".
package com.dalbenia.stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.statuspages.StatusPages
import io.ktor.server.request.path
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respondText
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.security.SecureRandom
import java.text.Normalizer
import java.time.Instant
import java.util.Properties
import java.util.UUID

/**
 * Settings, each from a system property (`-Dstubs.port=8787`), else the environment (`STUBS_PORT`),
 * else `stubs.properties` in the working directory (or the file `-Dstubs.config` names), else the default.
 */
class StubSettings(
    val port: Int = 8787,
    /** Lifetime of an access token: short, so that the app's refresh path runs. */
    val accessTokenSeconds: Long = 300,
    val eventTokenSeconds: Long = 3600,
    /** The Google account that the Google sign-in stand-in signs in. */
    val googleAccount: String = "ana.google@example.com",
    val googleName: String = "Ana Google",
    val chatPerMinute: Int = 12,
    val voiceSessionSeconds: Int = 180,
    val voiceDailySeconds: Int = 600,
    /** The folder whose newest image the camera stand-in ([FolderCamera]) shows the app's QR scanner. */
    val cameraDir: String = "camera",
) {
    companion object {
        fun load(): StubSettings {
            val file = Properties()
            File(System.getProperty("stubs.config") ?: "stubs.properties").takeIf { it.isFile }?.reader()?.use(file::load)
            fun get(key: String): String? = System.getProperty("stubs.$key")
                ?: System.getenv("STUBS_" + key.uppercase().replace('-', '_')) ?: file.getProperty("stubs.$key")
            val d = StubSettings()
            return StubSettings(
                port = get("port")?.toInt() ?: d.port,
                accessTokenSeconds = get("access-token-seconds")?.toLong() ?: d.accessTokenSeconds,
                eventTokenSeconds = get("event-token-seconds")?.toLong() ?: d.eventTokenSeconds,
                googleAccount = get("google-account") ?: d.googleAccount,
                googleName = get("google-name") ?: d.googleName,
                chatPerMinute = get("chat-per-minute")?.toInt() ?: d.chatPerMinute,
                voiceSessionSeconds = get("voice-session-seconds")?.toInt() ?: d.voiceSessionSeconds,
                voiceDailySeconds = get("voice-daily-seconds")?.toInt() ?: d.voiceDailySeconds,
                cameraDir = get("camera-dir") ?: d.cameraDir,
            )
        }
    }
}

/** One running stand-in backend with its own in-memory state. Tests: `StubServer.start(port = 0)`. */
class StubServer private constructor(val settings: StubSettings) {
    val seed: JsonObject = Json.parseToJsonElement(
        StubServer::class.java.getResource("/seed.json")!!.readText()).jsonObject
    val outbox = Outbox()
    val google = GoogleSignIn(settings)
    val accounts = Accounts(this)
    val rewards = Rewards(this)
    val learning = Learning(this)
    /** Signs the attendee tokens (`summit/event-token`) that the events API accepts. */
    val attendeeTokens = Jwt()
    val events = Events(this)
    val assistant = Assistant(this)
    private lateinit var server: EmbeddedServer<*, *>
    var port: Int = 0
        private set

    /** Base URL of the main API (the app's API_BASE_URL); the voice WebSocket lives under it too. */
    val baseUrl: String get() = "http://127.0.0.1:$port/"
    /** Base URL of the events API (the app's EVENTS_API_BASE_URL). */
    val eventsBaseUrl: String get() = baseUrl + EVENTS_PREFIX.trimStart('/') + "/"

    fun stop() = server.stop(100, 1000)

    /** While true every request answers 503: an outage, to try how the app copes with an unreachable server. */
    @Volatile var unavailable = false

    private fun Application.module() {
        install(WebSockets)
        install(StatusPages) {
            exception<ApiException> { call, e -> call.fail(e) }
            exception<Throwable> { call, e ->
                e.printStackTrace()
                call.fail(ApiException(500, "INTERNAL_ERROR", e.message ?: e.toString()))
            }
            status(HttpStatusCode.NotFound) { call, _ -> call.fail(ApiException(404, "NOT_FOUND", "No existe ${call.request.path()}")) }
        }
        intercept(ApplicationCallPipeline.Plugins) {
            if (unavailable) {
                call.fail(ApiException(503, "SERVICE_UNAVAILABLE", "Servicio no disponible"))
                finish()
            }
        }
        routing {
            accounts.routes(this)
            learning.routes(this)
            rewards.routes(this)
            events.routes(this)
            assistant.routes(this)
        }
    }

    companion object {
        const val EVENTS_PREFIX = "/events-api"

        fun start(port: Int = 0, settings: StubSettings = StubSettings()): StubServer {
            val stub = StubServer(settings)
            stub.server = embeddedServer(CIO, port = port, host = "127.0.0.1") { with(stub) { module() } }.start(wait = false)
            stub.port = runBlocking { stub.server.engine.resolvedConnectors().first().port }
            return stub
        }
    }
}

fun main() {
    val settings = StubSettings.load()
    val stub = StubServer.start(settings.port, settings)
    println("DALBENIA stand-in backend on ${stub.baseUrl}")
    println("  API_BASE_URL        = ${stub.baseUrl}")
    println("  EVENTS_API_BASE_URL = ${stub.eventsBaseUrl}  (EVENTS_TENANT ${stub.events.tenant}, EVENTS_SLUG ${stub.events.slug})")
    println("  outbox: codes are printed here and listed at ${stub.baseUrl}stand-in/outbox")
    Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
    Thread.currentThread().join()
}

// ---- errors: main API envelope or the events API's flat body, by path ----

class ApiException(
    val status: Int, val code: String, message: String,
    val details: List<Pair<String, String>> = emptyList(), val meta: Map<String, String> = emptyMap(),
) : RuntimeException(message)

fun fail(status: Int, code: String, message: String, field: String? = null): Nothing =
    throw ApiException(status, code, message, listOfNotNull(field?.let { it to message }))

suspend fun ApplicationCall.fail(e: ApiException) {
    if (e.status == 401 && request.headers["Authorization"] != null) response.header("WWW-Authenticate", "Bearer")
    val body = if (request.path().startsWith(StubServer.EVENTS_PREFIX)) obj("error" to e.code.lowercase(), "message" to e.message)
    else obj(
        "request_id" to newId(), "timestamp" to Instant.now().toString(), "status" to "error",
        "error" to obj(
            "code" to e.code, "message" to e.message, "path" to request.path(),
            "details" to e.details.map { (f, m) -> obj("field" to f, "code" to e.code, "message" to m) },
            "meta" to e.meta.takeIf { it.isNotEmpty() },
        ),
    )
    respondText(body.toString(), ContentType.Application.Json, HttpStatusCode.fromValue(e.status))
}

// ---- success: `{request_id, timestamp, status, data, metadata}` (main API) or the bare body (events API) ----

suspend fun ApplicationCall.ok(data: Any?, metadata: Map<String, Any?>? = null) = respondText(
    obj("request_id" to newId(), "timestamp" to Instant.now().toString(), "status" to "success",
        "data" to data, "metadata" to metadata).toString(), ContentType.Application.Json)

suspend fun ApplicationCall.bare(body: Any?, status: Int = 200) =
    respondText(j(body).toString(), ContentType.Application.Json, HttpStatusCode.fromValue(status))

/** `metadata.action` that the auth funnel reads. */
fun action(type: String, vararg data: Pair<String, Any?>) = mapOf("action" to obj("type" to type, "data" to obj(*data)))

// ---- JSON in and out ----

/** Any value to JSON; null map entries are left out (the app's DTOs then take their defaults). */
fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.filter { it.value != null }.associate { it.key.toString() to j(it.value) })
    is Iterable<*> -> JsonArray(v.map(::j))
    is Array<*> -> JsonArray(v.map(::j))
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg p: Pair<String, Any?>): JsonObject = j(mapOf(*p)) as JsonObject

/** A request body: snake_case keys, camelCase accepted too (one app path pre-encodes camelCase). */
class Body(val o: JsonObject) {
    operator fun get(key: String): JsonElement? = (o[key] ?: o[camel(key)])?.takeIf { it !is JsonNull }
    fun str(key: String): String? = (get(key) as? JsonPrimitive)?.contentOrNull
    fun int(key: String): Int? = (get(key) as? JsonPrimitive)?.contentOrNull?.toDoubleOrNull()?.toInt()
    fun bool(key: String): Boolean? = (get(key) as? JsonPrimitive)?.booleanOrNull
    fun strings(key: String): List<String> = (get(key) as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.orEmpty()
    fun objects(key: String): List<Body> = (get(key) as? JsonArray)?.mapNotNull { (it as? JsonObject)?.let(::Body) }.orEmpty()
    fun obj(key: String): Body = Body(get(key) as? JsonObject ?: JsonObject(emptyMap()))

    /** A required non-blank string; else 422 with the app's form field name. */
    fun req(key: String, field: String = camel(key), label: String = field): String =
        str(key)?.trim()?.takeIf { it.isNotEmpty() } ?: fail(422, "VALIDATION_ERROR", "Falta $label", field)
}

suspend fun ApplicationCall.body(): Body =
    Body(runCatching { Json.parseToJsonElement(receiveText()).jsonObject }.getOrElse { fail(400, "BAD_REQUEST", "El cuerpo no es un objeto JSON") })

fun camel(s: String) = s.replace(Regex("_([a-z])")) { it.groupValues[1].uppercase() }

// ---- seed access ----

fun JsonElement?.arr(): List<JsonObject> = (this as? JsonArray)?.map { it.jsonObject }.orEmpty()
fun JsonObject.s(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()
fun JsonObject.n(key: String): Double = (this[key] as? JsonPrimitive)?.doubleOrNull ?: 0.0
fun JsonObject.list(key: String): List<String> = (this[key] as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty()
fun JsonObject.without(vararg keys: String) = JsonObject(filterKeys { it !in keys })
operator fun JsonObject.plus(other: JsonObject) = JsonObject(toMap() + other)

// ---- small helpers ----

private val random = SecureRandom()
fun newId(): String = UUID.randomUUID().toString()
fun secret(bytes: Int = 24): String = ByteArray(bytes).also(random::nextBytes).let { java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(it) }
fun digits(n: Int) = (1..n).map { random.nextInt(10) }.joinToString("")

/** Lower case without accents, for matching words the way a person types them. */
fun fold(s: String): String = Normalizer.normalize(s.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")
fun words(s: String): List<String> = fold(s).split(Regex("[^a-z0-9+#]+")).filter { it.length > 1 }
