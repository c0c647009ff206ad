package com.dalbenia.mobile.network

import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.common.PlatformInfo
import com.dalbenia.mobile.domain.auth.SessionInvalidator
import com.dalbenia.mobile.domain.repository.TokenStorage
import com.dalbenia.mobile.network.plugin.installBearerAuth
import com.dalbenia.mobile.network.plugin.installDefaultHeaders
import com.dalbenia.mobile.network.plugin.installErrorEnvelopeValidator
import com.dalbenia.mobile.network.plugin.installEventsErrorValidator

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json

import kotlinx.coroutines.Job
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy

/**
 * Factory for creating configured Ktor HttpClient instances.
 *
 * Three client variants are provided:
 *
 * 1. **Authenticated client** ([create]) — `expectSuccess = false`, Bearer token
 *    injection, [installErrorEnvelopeValidator], [installDefaultHeaders].
 *
 * 2. **Public client** ([createPublic]) — `expectSuccess = false`, caller-supplied
 *    [Json], [installEventsErrorValidator].
 *
 * 3. **Realtime client** ([createRealtime]) — bare engine with WebSockets plugin only.
 *    No Bearer auth, no retry, no ContentNegotiation.
 */
object HttpClientFactory {

    /**
     * SnakeCase maps property names to JSON keys, e.g. connectTimeoutMillis becomes
     * connect_timeout_millis; unknown server keys are dropped rather than failing decode.
     */
    val defaultJson: Json =
        Json {
            ignoreUnknownKeys = true
            // Null properties are left out when encoding, and a missing nullable key decodes as
            // null.
            explicitNulls = false
            // Properties still equal to their defaults are not written into request bodies.
            encodeDefaults = false
            isLenient = true
            namingStrategy = JsonNamingStrategy.SnakeCase
        }

    /**
     * Json instance configured for events-related APIs.
     *
     * Uses no naming strategy. `coerceInputValues = true` substitutes declared
     * defaults when an explicit `null` JSON value meets a non-nullable field.
     */
    val eventsJson: Json =
        Json {
            // Keys here must match property names exactly, unlike defaultJson.
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = false
            isLenient = true
            coerceInputValues = true
        }

    /**
     * Creates the authenticated HttpClient.
     *
     * @param engineFactory Platform-specific engine
     * @param config Network configuration (base URLs, timeouts, etc.)
     * @param tokenStorage Token storage for Bearer auth tokens
     * @param platformInfo Platform details for default headers
     * @param logger Platform logger for HTTP request/response logging
     * @param sessionInvalidator Session invalidator for expired session handling
     */
    fun create(
        engineFactory: HttpClientEngineFactory<*>,
        config: NetworkConfig,
        tokenStorage: TokenStorage,
        platformInfo: PlatformInfo,
        logger: KmpLogger,
        sessionInvalidator: () -> SessionInvalidator,
    ): HttpClient {
        // Separate client with only the base config, handed to the Bearer auth plugin.
        val refreshClient = HttpClient(engineFactory) {
            // Holds only the base config, so it has no Bearer plugin and keeps expectSuccess =
            // true, which makes failed refresh calls throw.
            buildBaseConfig(config, platformInfo, logger)
        }

        // Base config runs first; the settings after it override expectSuccess, so this order must
        // stay.
        return HttpClient(engineFactory) {
            buildBaseConfig(config, platformInfo, logger)

            // 4xx/5xx bodies reach the app layer instead of throwing in Ktor.
            expectSuccess = false

            // Both the refresh client and the invalidator are passed as lambdas, so the plugin
            // reads them only when it calls them.
            installBearerAuth(tokenStorage, config, { refreshClient }, sessionInvalidator, logger)
            installErrorEnvelopeValidator()
        }.also { client ->
            // The refresh client lives exactly as long as the client it serves.
            client.coroutineContext[Job]?.invokeOnCompletion { refreshClient.close() }
        }
    }

    /**
     * Creates the public HttpClient.
     *
     * `expectSuccess = false` so 4xx/5xx bodies reach the call site;
     * [installEventsErrorValidator] handles error responses.
     *
     * @param engineFactory Platform-specific engine
     * @param config Network configuration
     * @param json Json configuration for deserialization
     * @param platformInfo Platform details for headers
     * @param logger Platform logger
     */
    fun createPublic(
        engineFactory: HttpClientEngineFactory<*>,
        config: NetworkConfig,
        json: Json,
        platformInfo: PlatformInfo,
        logger: KmpLogger,
    ): HttpClient =
        HttpClient(engineFactory) {
            buildBaseConfig(config, platformInfo, logger, json)

            // Must come after buildBaseConfig, which sets expectSuccess back to true.
            expectSuccess = false

            installEventsErrorValidator()
        }

    /**
     * Creates the bare realtime HttpClient for WebSocket connections.
     *
     * No Bearer auth or error envelope.
     */
    fun createRealtime(engineFactory: HttpClientEngineFactory<*>): HttpClient =
        HttpClient(engineFactory) {
            // No timeouts, retry, logging or default headers apply to this client.
            install(WebSockets)
        }

    // ──────────────────────────────────────────────────────────────
    // Shared base config
    // ──────────────────────────────────────────────────────────────

    private fun HttpClientConfig<*>.buildBaseConfig(
        config: NetworkConfig,
        platformInfo: PlatformInfo,
        logger: KmpLogger,
        json: Json = defaultJson,
    ) {
        // Default for the base config; the api and public clients override it to false.
        expectSuccess = true

        // JSON content negotiation
        install(ContentNegotiation) {
            // Authenticated clients use defaultJson; the public client passes its caller's Json
            // here.
            json(json)
        }

        // Timeouts
        install(HttpTimeout) {
            connectTimeoutMillis = config.connectTimeoutMillis
            socketTimeoutMillis = config.socketTimeoutMillis
            requestTimeoutMillis = config.requestTimeoutMillis
        }

        // Retry with exponential backoff for 5xx
        install(HttpRequestRetry) {
            // Two retries allow up to three attempts per request. With base 2.0, each wait doubles
            // and is capped at 30 s.
            retryOnServerErrors(maxRetries = 2)
            exponentialDelay(base = 2.0, maxDelayMs = 30_000)
        }

        // HTTP logging when enabled in config
        if (config.enableLogging) {
            install(Logging) {
                this.logger = object : Logger {
                    override fun log(message: String) {
                        // This logger is the KmpLogger parameter, because parameters outrank
                        // members of the Logging config receiver.
                        logger.debug(message, tag = "Ktor")
                    }
                }
                // HEADERS logs request lines and headers but not bodies.
                level = LogLevel.HEADERS
                // Keep bearer tokens out of the logs.
                sanitizeHeader { header -> header == HttpHeaders.Authorization }
            }
        }

        // Default headers
        installDefaultHeaders(config, platformInfo)
    }
}
