/*
 * Wraps the attendee networking endpoints of one event: agenda, session enrollment, profile, the
 * test, matching and ranking. Each public method builds a path under the tenant and event base,
 * adds the attendee header inside the request builder, and decodes the response body into its DTO.
 * All calls pass through authed, which hands the request block and the resetToken callback to
 * withAttendeeTokenRetry.
 */
package com.dalbenia.mobile.network.api

import com.dalbenia.mobile.network.EventsConfig
import com.dalbenia.mobile.network.dto.EnrollResultDto
import com.dalbenia.mobile.network.dto.NetworkingAgendaResponseDto
import com.dalbenia.mobile.network.dto.NetworkingMatchResponseDto
import com.dalbenia.mobile.network.dto.NetworkingProfileBodyDto
import com.dalbenia.mobile.network.dto.NetworkingProfileDto
import com.dalbenia.mobile.network.dto.NetworkingRankingResponseDto
import com.dalbenia.mobile.network.dto.NetworkingTestDto
import com.dalbenia.mobile.network.dto.SubmitTestBodyDto
import com.dalbenia.mobile.network.dto.SubmitTestResultDto

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Networking **V1** endpoints. Requests carry the attendee token (`Authorization: Bearer <token>`).
 */
class NetworkingApi(
    private val client: HttpClient,
    private val cfg: EventsConfig,
    private val tokenProvider: suspend () -> String?,
    private val resetToken: suspend () -> Unit,
) {
    /**
     * This is a getter, so it reads cfg.tenant and cfg.slug on every call. For example, tenant
     * "acme" and slug "expo" give "v1/public/acme/events/expo/networking".
     */
    private val base get() = "v1/public/${cfg.tenant}/events/${cfg.slug}/networking"

    private suspend fun HttpRequestBuilder.attendeeAuth() {
        // When tokenProvider returns null, no Authorization header is set and the request goes out
        // without one.
        tokenProvider()?.let { header("Authorization", "Bearer $it") }
    }

    /**
     * The header is added inside block, so if block runs again, tokenProvider is asked for a token
     * again and does not reuse an earlier value.
     */
    private suspend fun <T> authed(block: suspend () -> T): T =
        withAttendeeTokenRetry(resetToken, block)

    suspend fun agenda(): NetworkingAgendaResponseDto =
        authed {
            client.get("$base/agenda") { attendeeAuth() }.body()
        }

    suspend fun enroll(sessionId: String): EnrollResultDto =
        authed {
            // sessionId goes into the path exactly as given.
            client.post("$base/sessions/$sessionId/enroll") { attendeeAuth() }.body()
        }

    suspend fun unenroll(sessionId: String): EnrollResultDto =
        authed {
            // Uses the same path as enroll; DELETE instead of POST removes the enrollment.
            client.delete("$base/sessions/$sessionId/enroll") { attendeeAuth() }.body()
        }

    suspend fun profile(): NetworkingProfileDto =
        authed {
            client.get("$base/profile") { attendeeAuth() }.body()
        }

    suspend fun updateProfile(body: NetworkingProfileBodyDto): NetworkingProfileDto =
        authed {
            client.put("$base/profile") {
                attendeeAuth()
                // Setting the JSON content type here lets setBody serialize the DTO as JSON.
                contentType(ContentType.Application.Json)
                setBody(body)
            }.body()
        }

    suspend fun test(): NetworkingTestDto =
        authed {
            client.get("$base/test") { attendeeAuth() }.body()
        }

    suspend fun submitTest(body: SubmitTestBodyDto): SubmitTestResultDto =
        authed {
            // POST to the same path as test() sends the answers back.
            client.post("$base/test") {
                attendeeAuth()
                contentType(ContentType.Application.Json)
                setBody(body)
            }.body()
        }

    suspend fun match(): NetworkingMatchResponseDto =
        authed {
            client.get("$base/match") { attendeeAuth() }.body()
        }

    suspend fun ranking(): NetworkingRankingResponseDto =
        authed {
            client.get("$base/ranking") { attendeeAuth() }.body()
        }
}
