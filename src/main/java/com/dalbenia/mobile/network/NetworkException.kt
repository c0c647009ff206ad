/*
 * Carries an AppError as an unchecked exception, using its message and optional cause.
 */
package com.dalbenia.mobile.network

import com.dalbenia.mobile.domain.error.AppError

class NetworkException(val error: AppError, cause: Throwable? = null) : RuntimeException(error.message, cause)
