/*
 * onValid and onInvalid run an action only for their own case and return the receiver for
 * chaining, while errorsOrEmpty and valueOrNull extract with empty or null fallbacks.
 */
package com.dalbenia.mobile.feature.auth.validation

inline fun <T> Validated<T>.onValid(action: (T) -> Unit): Validated<T> {
    if (this is Validated.Valid) action(value)
    return this
}

inline fun <T> Validated<T>.onInvalid(action: (Map<String, String>) -> Unit): Validated<T> {
    if (this is Validated.Invalid) action(errors)
    return this
}

fun <T> Validated<T>.errorsOrEmpty(): Map<String, String> = (this as? Validated.Invalid)?.errors ?: emptyMap()

fun <T> Validated<T>.valueOrNull(): T? = (this as? Validated.Valid)?.value
