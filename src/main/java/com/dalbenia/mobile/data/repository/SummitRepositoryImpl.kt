package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.model.QuizAnswer
import com.dalbenia.mobile.domain.model.QuizQuestion
import com.dalbenia.mobile.domain.model.QuizQuestionType
import com.dalbenia.mobile.domain.model.QuizSubmitResult
import com.dalbenia.mobile.domain.model.RouteCurrentCluster
import com.dalbenia.mobile.domain.model.RouteNextModule
import com.dalbenia.mobile.domain.model.RouteState
import com.dalbenia.mobile.domain.model.SummitBlock
import com.dalbenia.mobile.domain.model.SummitBlockDetail
import com.dalbenia.mobile.domain.model.SummitEntitlements
import com.dalbenia.mobile.domain.model.SummitModule
import com.dalbenia.mobile.domain.repository.SummitRepository
import com.dalbenia.mobile.network.NetworkException
import com.dalbenia.mobile.network.api.SummitApi
import com.dalbenia.mobile.network.dto.QuizAnswerDto
import com.dalbenia.mobile.network.dto.QuizQuestionDto
import com.dalbenia.mobile.network.dto.RouteCurrentDto
import com.dalbenia.mobile.network.dto.RouteStateDto
import com.dalbenia.mobile.network.dto.SubmitQuizRequestDto
import com.dalbenia.mobile.network.dto.SubmitQuizResultDto
import com.dalbenia.mobile.network.dto.SummitBlockDetailDto
import com.dalbenia.mobile.network.dto.SummitBlockSummaryDto
import com.dalbenia.mobile.network.dto.SummitModuleDto

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state besides the api, so concurrent calls do not interact.
 */
class SummitRepositoryImpl(private val api: SummitApi) : SummitRepository {

    /**
     * The API call itself runs inside the withContext block as well, so any exception it throws
     * reaches the catch clauses below.
     */
    override suspend fun fetchBlocks(): AppResult<List<SummitBlock>, AppError> = try {
        // Mapping DTO→Domain on the default dispatcher.
        val domain = withContext(Dispatchers.Default) { api.blocks().data.map { it.toDomain() } }
        AppResult.Success(domain)
    } catch (err: NetworkException) {
        // The network layer has already classified this error, so it is passed through unchanged
        // rather than reclassified by the heuristic below.
        AppResult.Failure(err.error)
    } catch (err: CancellationException) {
        // This clause must stay ahead of the Throwable catch. If it did not, coroutine
        // cancellation would be swallowed as a Failure and the caller's scope would keep running.
        throw err
    } catch (cause: Throwable) {
        // Classify as a network error by message or exception class name, otherwise unknown.
        val message = cause.message ?: cause::class.simpleName ?: "Unknown error"
        // Every check ignores case except the "IO" one. For example, IOException and
        // SocketTimeoutException map to Network, while an IllegalStateException with a null
        // message becomes the message "IllegalStateException", matches nothing, and maps to
        // Unknown.
        if (message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            cause::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            cause::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            cause::class.simpleName?.contains("IO") == true
        ) {
            // The original Throwable is kept as the cause so the stack trace is not lost.
            AppResult.Failure(AppError.Network(message, cause))
        } else {
            AppResult.Failure(AppError.Unknown(message, cause))
        }
    }

    /**
     * Passes the slug to the API unchanged and follows the same error handling as fetchBlocks.
     */
    override suspend fun fetchBlockDetail(slug: String): AppResult<SummitBlockDetail, AppError> = try {
        val domain = withContext(Dispatchers.Default) { api.blockDetail(slug).data.toDomain() }
        AppResult.Success(domain)
    } catch (err: NetworkException) {
        AppResult.Failure(err.error)
    } catch (err: CancellationException) {
        throw err
    } catch (cause: Throwable) {
        val message = cause.message ?: cause::class.simpleName ?: "Unknown error"
        if (message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            cause::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            cause::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            cause::class.simpleName?.contains("IO") == true
        ) {
            AppResult.Failure(AppError.Network(message, cause))
        } else {
            AppResult.Failure(AppError.Unknown(message, cause))
        }
    }

    override suspend fun submitQuiz(
        questionId: String,
        answer: QuizAnswer,
    ): AppResult<QuizSubmitResult, AppError> = try {
        // Both the request DTO and the answer conversion are built inside the Default block,
        // together with the call.
        val domain = withContext(Dispatchers.Default) {
            val dto = SubmitQuizRequestDto(
                questionId = questionId,
                response = answer.toDto(),
            )
            // The server's reply carries the block's updated progress counts, which callers can
            // use in place of their cached block values.
            api.submitQuiz(dto).data.toDomain()
        }
        AppResult.Success(domain)
    } catch (err: NetworkException) {
        AppResult.Failure(err.error)
    } catch (err: CancellationException) {
        throw err
    } catch (cause: Throwable) {
        val message = cause.message ?: cause::class.simpleName ?: "Unknown error"
        if (message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            cause::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            cause::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            cause::class.simpleName?.contains("IO") == true
        ) {
            AppResult.Failure(AppError.Network(message, cause))
        } else {
            AppResult.Failure(AppError.Unknown(message, cause))
        }
    }

    /**
     * Only the route call and its mapping differ from fetchBlocks. The error classification is the
     * same.
     */
    override suspend fun fetchRouteState(): AppResult<RouteState, AppError> = try {
        val domain = withContext(Dispatchers.Default) { api.route().data.toDomain() }
        AppResult.Success(domain)
    } catch (err: NetworkException) {
        AppResult.Failure(err.error)
    } catch (err: CancellationException) {
        throw err
    } catch (cause: Throwable) {
        val message = cause.message ?: cause::class.simpleName ?: "Unknown error"
        if (message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            cause::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            cause::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            cause::class.simpleName?.contains("IO") == true
        ) {
            AppResult.Failure(AppError.Network(message, cause))
        } else {
            AppResult.Failure(AppError.Unknown(message, cause))
        }
    }

    override suspend fun fetchEntitlements(): AppResult<SummitEntitlements, AppError> = try {
        val domain = withContext(Dispatchers.Default) {
            val e = api.entitlements().data
            // Mapped inline rather than through an extension. Note that the DTO's summitTier is
            // stored as tier.
            SummitEntitlements(
                courseAccess = e.courseAccess,
                tier = e.summitTier,
                canCourseCert = e.canCourseCert,
                canSummitCert = e.canSummitCert,
            )
        }
        AppResult.Success(domain)
    } catch (err: NetworkException) {
        AppResult.Failure(err.error)
    } catch (err: CancellationException) {
        throw err
    } catch (cause: Throwable) {
        val message = cause.message ?: cause::class.simpleName ?: "Unknown error"
        if (message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            cause::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            cause::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            cause::class.simpleName?.contains("IO") == true
        ) {
            AppResult.Failure(AppError.Network(message, cause))
        } else {
            AppResult.Failure(AppError.Unknown(message, cause))
        }
    }

    // ─── DTO → Domain ────────────────────────────────────────────────────

    private fun RouteStateDto.toDomain(): RouteState = RouteState(
        routeName = routeName,
        started = started,
        overallPercent = overallPercent,
        completedModules = completedModules,
        totalModules = totalModules,
        current = current?.toDomain(),
    )

    /**
     * A null nextModule stays null. Otherwise its id, n and title are passed by position to
     * RouteNextModule.
     */
    private fun RouteCurrentDto.toDomain(): RouteCurrentCluster = RouteCurrentCluster(
        blockId = blockId,
        blockTitle = blockTitle,
        blockPosition = blockPosition,
        blockCompletedModules = blockCompletedModules,
        blockTotalModules = blockTotalModules,
        blockPercent = blockPercent,
        nextModule = nextModule?.let { RouteNextModule(it.id, it.n, it.title) },
    )

    /**
     * A field-for-field copy with no defaults or checks.
     */
    private fun SummitBlockSummaryDto.toDomain(): SummitBlock = SummitBlock(
        id = id,
        title = title,
        description = description,
        date = date,
        position = position,
        progress = progress,
        completedModules = completedModules,
        totalModules = totalModules,
    )

    /**
     * Modules keep the order in which the API returned them.
     */
    private fun SummitBlockDetailDto.toDomain(): SummitBlockDetail = SummitBlockDetail(
        id = id,
        title = title,
        description = description,
        generalDescription = generalDescription,
        date = date,
        modules = modules.map { it.toDomain() },
    )

    /**
     * The question is null when the module has no quiz attached.
     */
    private fun SummitModuleDto.toDomain(): SummitModule = SummitModule(
        id = id,
        n = n,
        title = title,
        description = description,
        position = position,
        answered = answered,
        question = question?.toDomain(),
    )

    /**
     * Matching is exact and case-sensitive, so "Single" or any new type string maps to Unknown
     * instead of failing. Null options and scaleLabels become empty lists, so the domain model
     * never holds null for them.
     */
    private fun QuizQuestionDto.toDomain(): QuizQuestion = QuizQuestion(
        id = id,
        text = text,
        type = when (type) {
            "single" -> QuizQuestionType.Single
            "open" -> QuizQuestionType.Open
            "scale" -> QuizQuestionType.Scale
            else -> QuizQuestionType.Unknown
        },
        options = options.orEmpty(),
        correctIndex = correctIndex,
        okMsg = okMsg,
        badMsg = badMsg,
        skill = skill,
        scaleLabels = scaleLabels.orEmpty(),
    )

    /**
     * Copied as is. Values are not checked against range or against each other.
     */
    private fun SubmitQuizResultDto.toDomain(): QuizSubmitResult = QuizSubmitResult(
        blockId = blockId,
        progress = progress,
        completedModules = completedModules,
        totalModules = totalModules,
    )

    /**
     * The when is exhaustive over QuizAnswer's subtypes, so adding a new answer kind will not
     * compile until it is handled here. Each branch sets only the request field that belongs to
     * its variant.
     */
    private fun QuizAnswer.toDto(): QuizAnswerDto = when (this) {
        is QuizAnswer.Single -> QuizAnswerDto(selectedIndex = index, isCorrect = isCorrect)
        is QuizAnswer.Scale -> QuizAnswerDto(value = value)
        is QuizAnswer.Open -> QuizAnswerDto(text = text)
    }
}
