/*
 * Sends a CV file's raw bytes as one multipart part to cv/extract-sync and decodes the reply as an
 * ApiResponseDto wrapping a CvExtractionResponseDto.
 */
package com.dalbenia.mobile.network.api

import com.dalbenia.mobile.network.dto.ApiResponseDto
import com.dalbenia.mobile.network.dto.cv.CvExtractionResponseDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.timeout
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

/**
 * Calls the CV engine to extract data from an uploaded CV file.
 */
class CvEngineApi(private val client: HttpClient) {

    companion object {
        // Long timeout for the synchronous extraction call.
        private const val REQUEST_TIMEOUT_MS = 90_000L
    }

    suspend fun extractSync(
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
    ): ApiResponseDto<CvExtractionResponseDto> {
        // body() decodes into the declared return type, so a response that does not match
        // ApiResponseDto<CvExtractionResponseDto> throws here rather than in callers.
        return client.post("cv/extract-sync") {
            setBody(
                MultiPartFormDataContent(
                    formData {
                        // The part is named "file" and carries the caller's MIME type and file
                        // name in its own headers.
                        append(
                            "file",
                            bytes,
                            Headers.build {
                                append(HttpHeaders.ContentType, mimeType)
                                append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
                            }
                        )
                    }
                )
            )
            // Raises both the whole-request and socket-read limits to 90 seconds for this call
            // only; the block takes effect only if the client has the HttpTimeout plugin
            // installed.
            timeout {
                requestTimeoutMillis = REQUEST_TIMEOUT_MS
                socketTimeoutMillis  = REQUEST_TIMEOUT_MS
            }
        }.body()
    }
}
