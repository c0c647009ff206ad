package com.dalbenia.mobile.domain.usecase

import com.dalbenia.mobile.common.AppDispatchers
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

/**
 * A single operation parameterised by [P] (use [Unit] when there are no parameters)
 * that returns an [AppResult]. Subclasses implement [execute]; the public [invoke] runs it
 * on the default dispatcher and maps any uncaught throwable except cancellation to [AppError.Unknown].
 */
abstract class UseCase<in P, out R>(
    private val dispatchers: AppDispatchers,
) {
    suspend operator fun invoke(parameters: P): AppResult<R, AppError> =
        try {
            // execute runs on the default dispatcher, and the caller resumes in its own context
            // afterwards.
            withContext(dispatchers.default) { execute(parameters) }
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // Any other throwable becomes a Failure; a null message falls back to the fixed text.
            AppResult.Failure(AppError.Unknown(message = t.message ?: "Unexpected error", cause = t))
        }

    protected abstract suspend fun execute(parameters: P): AppResult<R, AppError>
}
