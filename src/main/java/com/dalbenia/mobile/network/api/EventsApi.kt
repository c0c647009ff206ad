/*
 * Fetches one event and its companion data through the injected Ktor client, building both paths
 * from the config's tenant and slug and deserializing each response body into a DTO.
 */
package com.dalbenia.mobile.network.api

import com.dalbenia.mobile.network.EventsConfig
import com.dalbenia.mobile.network.dto.CompanionDto
import com.dalbenia.mobile.network.dto.EventEnvelopeDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

/** Client for the public API under `v1/public/{tenant}/events`. */
class EventsApi(
    private val client: HttpClient,
    private val cfg: EventsConfig,
) {
    /**
     * Requests the event root path for the configured slug.
     */
    suspend fun getEvent(): EventEnvelopeDto =
        client.get("v1/public/${cfg.tenant}/events/${cfg.slug}").body()

    /**
     * Same path with a `/companion` suffix.
     */
    suspend fun getCompanion(): CompanionDto =
        client.get("v1/public/${cfg.tenant}/events/${cfg.slug}/companion").body()
}
