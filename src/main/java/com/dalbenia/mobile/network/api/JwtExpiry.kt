package com.dalbenia.mobile.network.api

import kotlin.io.encoding.Base64
import kotlin.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Reads a JWT's `exp` claim. Minimal decode, no signature check.
 * Header/body segments are base64url without padding, which [Base64.UrlSafe] cannot parse —
 * re-pad to a multiple of four or decode throws.
 */
internal fun jwtExpiry(token: String): Instant? {
    val payload = token.split(".").getOrNull(1)?.ifBlank { null } ?: return null
    // A 10-character payload pads to 12 with two '='; lengths already a multiple of four stay
    // unchanged.
    val padded = payload.padEnd((payload.length + 3) / 4 * 4, '=')
    // Bad base64, non-object JSON, or a missing or non-integer exp all yield null instead of
    // throwing.
    val exp = runCatching {
        jwtJson.parseToJsonElement(Base64.UrlSafe.decode(padded).decodeToString())
            .jsonObject["exp"]?.jsonPrimitive?.longOrNull
    }.getOrNull() ?: return null
    return Instant.fromEpochSeconds(exp)
}

private val jwtJson = Json { ignoreUnknownKeys = true }
