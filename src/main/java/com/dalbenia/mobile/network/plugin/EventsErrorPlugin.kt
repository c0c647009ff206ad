/*
 * Installs a Ktor response validator that lets 2xx responses through and turns any other response
 * into a thrown NetworkException holding an AppError. The body is read as EventsErrorDto and
 * mapped by status code. If reading or mapping fails, a Server error carrying the status and that
 * failure is thrown instead.
 */
package com.dalbenia.mobile.network.plugin

import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.network.NetworkException
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

internal fun HttpClientConfig<*>.installEventsErrorValidator() {
    HttpResponseValidator {
        validateResponse { response ->
            if (response.status.isSuccess()) return@validateResponse

            val appError = runCatching {
                response.body<EventsErrorDto>().toAppError(response.status)
            }.getOrElse { error ->
                AppError.Server(
                    message = "El servicio de eventos devolvió ${response.status.value}",
                    statusCode = response.status.value,
                    cause = error
                )
            }
            throw NetworkException(appError)
        }
    }
}

private fun EventsErrorDto.toAppError(status: HttpStatusCode): AppError {
    // A null or blank message falls back to error, then to a fixed text. For example, message " "
    // with error "E" gives "E", and both null gives the default.
    val message = message?.takeIf { it.isNotBlank() } ?: error ?: "Error del servicio de eventos"
    return when (status.value) {
        401 -> AppError.Authentication(message, error)
        403 -> AppError.Authorization(message, error)
        404 -> AppError.NotFound(message, error)
        409 -> AppError.Conflict(message, error)
        422 -> AppError.Validation(message, emptyMap(), error)
        in 500..599 -> AppError.Server(message, status.value, error)
        else -> AppError.Unknown(message)
    }
}
