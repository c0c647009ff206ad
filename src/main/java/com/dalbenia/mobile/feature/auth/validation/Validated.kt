package com.dalbenia.mobile.feature.auth.validation

/**
 * Aggregated validation outcome: either field-specific errors keyed by
 * the input id or the normalised value when everything passes.
 */
sealed interface Validated<out T> {
    /**
     * Invalid is Validated<Nothing>, so covariance lets it be returned as any Validated<T>.
     */
    data class Valid<T>(val value: T) : Validated<T>

    /** Map of inputId -> user-facing error message. */
    data class Invalid(val errors: Map<String, String>) : Validated<Nothing>
}
