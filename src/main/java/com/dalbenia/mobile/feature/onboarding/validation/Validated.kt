package com.dalbenia.mobile.feature.onboarding.validation

/**
 * Result of running a validator. Either a parsed value of type [T] or a
 * map of error messages keyed by field name.
 */
sealed interface Validated<out T> {
    data class Valid<out T>(val value: T) : Validated<T>
    /**
     * Typed with Nothing, so one Invalid fits any Validated<T>, whatever T is.
     */
    data class Invalid(val errors: Map<String, String>) : Validated<Nothing>
}
