/*
 * Models failures as a closed set of cases, each a data class that redeclares message and cause
 * and forwards them to the sealed base, so any AppError exposes both without casting. Because the
 * base is sealed, a when over AppError can be exhaustive without an else branch. Network, Storage
 * and Unknown carry no code.
 */
package com.dalbenia.mobile.domain.error

sealed class AppError(
    open val message: String,
    open val cause: Throwable? = null,
) {
    data class Network(
        override val message: String,
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    data class Authentication(
        override val message: String,
        val code: String? = null,
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    data class Authorization(
        override val message: String,
        val code: String? = null,
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    data class NotFound(
        override val message: String,
        val code: String? = null,
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    data class Conflict(
        override val message: String,
        val code: String? = null,
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    /**
     * fieldErrors defaults to an empty map, so callers can iterate it without a null check.
     */
    data class Validation(
        override val message: String,
        val fieldErrors: Map<String, String> = emptyMap(),
        val code: String? = null,
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    /**
     * retryAfterSeconds stays null unless the creator supplies a delay.
     */
    data class RateLimit(
        override val message: String,
        val retryAfterSeconds: Long? = null,
        val code: String? = null,
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    /**
     * Server is the only case whose extra field, statusCode, has no default.
     */
    data class Server(
        override val message: String,
        val statusCode: Int,
        val code: String? = null,
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    data class Storage(
        override val message: String,
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    data class Unknown(
        override val message: String,
        override val cause: Throwable? = null,
    ) : AppError(message, cause)
}
