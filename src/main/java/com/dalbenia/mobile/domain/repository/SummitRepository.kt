package com.dalbenia.mobile.domain.repository

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.model.QuizAnswer
import com.dalbenia.mobile.domain.model.QuizSubmitResult
import com.dalbenia.mobile.domain.model.RouteState
import com.dalbenia.mobile.domain.model.SummitBlock
import com.dalbenia.mobile.domain.model.SummitBlockDetail
import com.dalbenia.mobile.domain.model.SummitEntitlements

/**
 * Repository du Summit : blocs + detail + quiz, etat de route et droits.
 *
 * Toutes les operations retournent `AppResult<T, AppError>`.
 */
interface SummitRepository {
    /**
     * Suspends, so it must be called from a coroutine; failures come back as AppError.
     */
    suspend fun fetchBlocks(): AppResult<List<SummitBlock>, AppError>

    /**
     * Block detail is looked up by slug, not by id.
     */
    suspend fun fetchBlockDetail(slug: String): AppResult<SummitBlockDetail, AppError>

    /**
     * Each call submits the answer to a single question.
     */
    suspend fun submitQuiz(
        questionId: String,
        answer: QuizAnswer,
    ): AppResult<QuizSubmitResult, AppError>

    /**
     * Lit la `RouteState` du user.
     */
    suspend fun fetchRouteState(): AppResult<RouteState, AppError>

    /**
     * Lit les droits Premium du user.
     */
    suspend fun fetchEntitlements(): AppResult<SummitEntitlements, AppError>
}
