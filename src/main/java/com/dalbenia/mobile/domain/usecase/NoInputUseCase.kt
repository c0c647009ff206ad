/*
 * Narrows UseCase to parameterless operations by fixing its parameter type to Unit.
 */
package com.dalbenia.mobile.domain.usecase

import com.dalbenia.mobile.common.AppDispatchers
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError

/** Use case with no parameters. */
abstract class NoInputUseCase<out R>(
    dispatchers: AppDispatchers,
) : UseCase<Unit, R>(dispatchers) {
    /**
     * Passes Unit to the inherited invoke, so the dispatcher switch and error mapping still apply.
     */
    suspend operator fun invoke(): AppResult<R, AppError> = invoke(Unit)
}
