package com.dalbenia.mobile.domain.usecase

import com.dalbenia.mobile.common.AppDispatchers
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

/**
 * Base class for use cases that return a [Flow]; the flow is run on the default dispatcher.
 */
abstract class FlowUseCase<in P, out R>(
    private val dispatchers: AppDispatchers,
) {
    /**
     * flowOn moves only the work inside execute to the default dispatcher; collection stays in the
     * caller's context, and exceptions reach the collector.
     */
    operator fun invoke(parameters: P): Flow<AppResult<R, AppError>> =
        execute(parameters).flowOn(dispatchers.default)

    protected abstract fun execute(parameters: P): Flow<AppResult<R, AppError>>
}
