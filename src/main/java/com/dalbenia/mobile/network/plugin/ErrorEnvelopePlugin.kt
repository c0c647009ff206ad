/*
 * Turns each non-2xx Ktor response into a thrown NetworkException. The validator reads the body as
 * an ApiErrorEnvelopeDto and passes it, with the status, to toAppError, which picks an AppError
 * subtype by status code. If the body cannot be read, the validator builds an AppError.Server
 * itself. Successful responses pass through and their body is not read here.
 */
package com.dalbenia.mobile.network.plugin

import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.network.NetworkException
import com.dalbenia.mobile.network.dto.ApiErrorEnvelopeDto
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.serialization.SerializationException

/**
 * Parses non-2xx responses into [NetworkException] carrying a typed [AppError]
 * derived from the error envelope. Falls back to [AppError.Unknown] for
 * unmapped status codes.
 */
internal fun HttpClientConfig<*>.installErrorEnvelopeValidator() {
    HttpResponseValidator {
        validateResponse { response ->
            if (response.status.isSuccess()) return@validateResponse
            // Any failure while reading the envelope is caught, so a non-2xx response always ends
            // in a NetworkException. A body that is not an envelope still becomes AppError.Server,
            // even for 4xx statuses.
            val error = runCatching {
                response.call.body<ApiErrorEnvelopeDto>().toAppError(response.status)
            }.getOrElse { cause ->
                // If the body could not be read as an envelope, fall back to a server error.
                when (cause) {
                    is SerializationException -> AppError.Server(
                        message = "Backend returned ${response.status.value} with non-envelope body",
                        statusCode = response.status.value,
                        cause = cause,
                    )
                    else -> AppError.Server(
                        message = cause.message ?: "Unmapped HTTP ${response.status.value}",
                        statusCode = response.status.value,
                        cause = cause,
                    )
                }
            }
            throw NetworkException(error)
        }
    }
}

internal fun ApiErrorEnvelopeDto.toAppError(status: HttpStatusCode): AppError {
    // Only details with both a field and a message are kept. If a field repeats, toMap keeps the
    // last message. Null details give an empty map.
    val detailsMap = error.details
        ?.mapNotNull { d -> d.field?.let { f -> d.message?.let { f to it } } }
        ?.toMap()
        .orEmpty()

    // For example, 503 maps to Server with statusCode 503, and 418 falls through to Unknown.
    return when (status.value) {
        400, 422 -> AppError.Validation(
            message = error.message,
            fieldErrors = detailsMap,
            code = error.code,
        )
        401 -> AppError.Authentication(
            message = error.message,
            code = error.code,
        )
        403 -> AppError.Authorization(
            message = error.message,
            code = error.code,
        )
        404 -> AppError.NotFound(
            message = error.message,
            code = error.code,
        )
        409 -> AppError.Conflict(
            message = error.message,
            code = error.code,
        )
        // A retry_after of "30" gives 30. A non-numeric or missing value gives null.
        429 -> AppError.RateLimit(
            message = error.message,
            retryAfterSeconds = error.meta?.get("retry_after")?.toLongOrNull(),
            code = error.code,
        )
        in 500..599 -> AppError.Server(
            message = error.message,
            statusCode = status.value,
            code = error.code,
        )
        else -> AppError.Unknown(error.message)
    }
}
