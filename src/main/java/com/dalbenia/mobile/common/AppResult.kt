package com.dalbenia.mobile.common

/**
 * Typed result: either [Success] carrying data or [Failure] carrying an error.
 */
sealed interface AppResult<out T, out E> {
    /**
     * Nothing in the error slot lets a Success stand for any AppResult<T, E> through covariance.
     */
    data class Success<T>(val data: T) : AppResult<T, Nothing>
    data class Failure<E>(val error: E) : AppResult<Nothing, E>
}
