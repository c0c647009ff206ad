/*
 * Caches a token fetched from SummitApi and renews it shortly before it expires. Every read and
 * reset runs under one mutex, so callers are serialized and cached and expiresAt change together.
 * A failed fetch is logged and returns null without clearing the cached value.
 */
package com.dalbenia.mobile.network.api

import com.dalbenia.mobile.common.AppClock
import com.dalbenia.mobile.common.KmpLogger
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant

class AttendeeTokenProvider(
    private val summit: SummitApi,
    private val clock: AppClock,
    private val logger: KmpLogger
) {
    private companion object {
        const val TAG = "AttendeeToken"
        // Se renueva con margen si vence en menos de este tiempo.
        val SKEW = 60.seconds
        // Fallback si no se puede leer la expiración del JWT.
        val FALLBACK_TTL = 5.minutes
    }

    private val mutex = Mutex()
    private var cached: String? = null
    private var expiresAt: Instant? = null

    suspend fun token(): String? = mutex.withLock {
        val now = clock.now()
        val current = cached
        val exp = expiresAt
        // Reuses the token only while more than SKEW remains: with an expiry at 600 s, it is
        // served until 540 s and then refetched.
        if (current != null && exp != null && now < exp - SKEW) {
            return@withLock current
        }
        val result = runCatching { summit.eventToken().data.token }
        result.exceptionOrNull()?.let {
            logger.warn("attendee token: eventToken() falló: ${it::class.simpleName} ${it.message}", tag = TAG)
        }
        // On failure the old cache is left as is, so the next call tries the fetch again.
        val t = result.getOrNull()
        if (t != null) {
            cached = t
            expiresAt = jwtExpiry(t) ?: (now + FALLBACK_TTL)
            t
        } else {
            // Sin token: my-access irá sin header.
            logger.warn("attendee token: null → my-access irá sin header", tag = TAG)
            null
        }
    }

    /** Invalida el caché. */
    suspend fun reset() = mutex.withLock { cached = null; expiresAt = null }
}
