/*
 * Callbacks run only on the matching case and return the receiver, so calls chain.
 */
package com.dalbenia.mobile.feature.onboarding.validation

inline fun <T> Validated<T>.onValid(action: (T) -> Unit): Validated<T> {
    if (this is Validated.Valid) action(value)
    return this
}

inline fun <T> Validated<T>.onInvalid(action: (Map<String, String>) -> Unit): Validated<T> {
    if (this is Validated.Invalid) action(errors)
    return this
}

/**
 * A Valid result gives an empty map rather than null.
 */
fun <T> Validated<T>.errorsOrEmpty(): Map<String, String> =
    (this as? Validated.Invalid)?.errors ?: emptyMap()
