/*
 * Calls two attendee endpoints of one event, with paths built from the config's tenant and slug,
 * and decodes the responses into DTOs. Each request runs inside withAttendeeTokenRetry, which is
 * handed resetToken. The bearer token is read from tokenProvider inside that block rather than
 * once per instance.
 */
package com.dalbenia.mobile.network.api

import com.dalbenia.mobile.network.EventsConfig
import com.dalbenia.mobile.network.dto.CheckinDto
import com.dalbenia.mobile.network.dto.CheckinRequest
import com.dalbenia.mobile.network.dto.MyAccessDto

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class EventsAccessApi(
    private val client: HttpClient,
    private val cfg: EventsConfig,
    private val tokenProvider: suspend () -> String?,
    private val resetToken: suspend () -> Unit,
) {
    suspend fun myAccess(): MyAccessDto =
        withAttendeeTokenRetry(resetToken) {
            client.get("v1/public/${cfg.tenant}/events/${cfg.slug}/my-access") {
                // When tokenProvider returns null, the request goes out with no Authorization
                // header instead of failing.
                tokenProvider()?.let { header(HttpHeaders.Authorization, "Bearer $it") }
            }.body()
        }

    suspend fun checkin(qrToken: String): CheckinDto =
        withAttendeeTokenRetry(resetToken) {
            client.post("v1/public/${cfg.tenant}/events/${cfg.slug}/checkin") {
                tokenProvider()?.let { header(HttpHeaders.Authorization, "Bearer $it") }
                contentType(ContentType.Application.Json)
                // The JSON body pairs the scanned QR token with fixed client metadata naming the
                // platform and app.
                setBody(
                    CheckinRequest(
                        qrToken,
                        mapOf("platform" to "android", "app" to "dalbenia-mobile"),
                    ),
                )
            }.body()
        }
}
