package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.model.Capsule
import com.dalbenia.mobile.domain.model.LearningRoute
import com.dalbenia.mobile.domain.model.ProfessionalRole
import com.dalbenia.mobile.domain.model.RouteTree
import com.dalbenia.mobile.domain.model.SkillDomain
import com.dalbenia.mobile.domain.model.Tool
import com.dalbenia.mobile.domain.repository.CapsuleDetail
import com.dalbenia.mobile.domain.repository.CatalogRepository
import com.dalbenia.mobile.domain.repository.PagedResult
import com.dalbenia.mobile.domain.repository.RoleTargets
import com.dalbenia.mobile.domain.repository.Specialty
import com.dalbenia.mobile.domain.repository.SpecialtyContext
import com.dalbenia.mobile.network.NetworkException
import com.dalbenia.mobile.network.api.CatalogApi

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [CatalogRepository] backed by [CatalogApi].
 *
 * Every call runs on [Dispatchers.Default]. A [NetworkException] yields its own
 * typed error, cancellation is rethrown, and any other failure is classified as
 * [AppError.Network] when its message or class name looks network-related,
 * otherwise as [AppError.Unknown].
 */
class CatalogRepositoryImpl(
    private val api: CatalogApi,
) : CatalogRepository {

    /**
     * The API call and the mapping both run inside withContext, so an exception from either one
     * reaches the same catch chain below.
     */
    override suspend fun listDomains(): AppResult<List<SkillDomain>, AppError> = try {
        AppResult.Success(
            withContext(Dispatchers.Default) {
                // Slugs that SkillDomain.fromValue rejects by throwing are dropped, so an
                // unrecognised domain shortens the list instead of turning the whole call into a
                // Failure. An empty response, or one where every slug is rejected, yields an empty
                // Success.
                api.listDomains().data.mapNotNull { slug ->
                    runCatching { SkillDomain.fromValue(slug) }.getOrNull()
                }
            },
        )
    } catch (e: NetworkException) {
        // NetworkException is caught first so an error the network layer has already typed passes
        // through unchanged instead of being reclassified by the string checks below.
        AppResult.Failure(e.error)
    } catch (e: CancellationException) {
        // This catch must stay ahead of the Throwable catch. On the JVM the coroutine
        // CancellationException is this same class, so without the rethrow a cancelled caller
        // would get a Failure and cancellation would stop propagating.
        throw e
    } catch (e: Throwable) {
        // When there is no message, the simple class name is used. A fixed text is used when the
        // class also has no simple name, as with anonymous classes, so message is never null.
        val message = e.message ?: e::class.simpleName ?: "Unknown error"
        // Every match is a case-insensitive substring test, on either the message or the class
        // simple name. For example, a message of "Connection reset" contains "connect" and is
        // classed as Network.
        val isNetworkError = message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            e::class.simpleName?.contains("IO", ignoreCase = true) == true
        // Both branches keep the original throwable as the cause, so the stack trace is still
        // available to whoever handles the AppError.
        if (isNetworkError) {
            AppResult.Failure(AppError.Network(message, e))
        } else {
            AppResult.Failure(AppError.Unknown(message, e))
        }
    }

    /**
     * The error handling here is the same as in listDomains. The checks are written out again in
     * every method, so a change to the classification has to be made in each one to keep the
     * results consistent.
     */
    override suspend fun listRoles(): AppResult<List<ProfessionalRole>, AppError> = try {
        AppResult.Success(
            withContext(Dispatchers.Default) { api.listRoles().data.map(ProfessionalRoleDtoMapper::toDomain) },
        )
    } catch (e: NetworkException) {
        AppResult.Failure(e.error)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val message = e.message ?: e::class.simpleName ?: "Unknown error"
        val isNetworkError = message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            e::class.simpleName?.contains("IO", ignoreCase = true) == true
        if (isNetworkError) {
            AppResult.Failure(AppError.Network(message, e))
        } else {
            AppResult.Failure(AppError.Unknown(message, e))
        }
    }

    override suspend fun getRoleTargets(slug: String): AppResult<RoleTargets, AppError> = try {
        AppResult.Success(
            withContext(Dispatchers.Default) { api.getRoleTargets(slug).toDomain() },
        )
    } catch (e: NetworkException) {
        AppResult.Failure(e.error)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val message = e.message ?: e::class.simpleName ?: "Unknown error"
        val isNetworkError = message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            e::class.simpleName?.contains("IO", ignoreCase = true) == true
        if (isNetworkError) {
            AppResult.Failure(AppError.Network(message, e))
        } else {
            AppResult.Failure(AppError.Unknown(message, e))
        }
    }

    override suspend fun listLearningRoutes(): AppResult<List<LearningRoute>, AppError> = try {
        AppResult.Success(
            withContext(Dispatchers.Default) { api.listLearningRoutes().data.map(LearningRouteDtoMapper::toDomain) },
        )
    } catch (e: NetworkException) {
        AppResult.Failure(e.error)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val message = e.message ?: e::class.simpleName ?: "Unknown error"
        val isNetworkError = message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            e::class.simpleName?.contains("IO", ignoreCase = true) == true
        if (isNetworkError) {
            AppResult.Failure(AppError.Network(message, e))
        } else {
            AppResult.Failure(AppError.Unknown(message, e))
        }
    }

    override suspend fun listCapsules(
        page: Int,
        limit: Int,
    ): AppResult<PagedResult<Capsule>, AppError> = try {
        AppResult.Success(
            withContext(Dispatchers.Default) {
                // The request uses the caller's page and limit. The PagedResult built below takes
                // page, limit and totalItems from the response instead, so callers see whatever
                // values the server reports, even if they differ from the ones requested.
                val summaries = api.listCapsules(page = page, limit = limit)
                PagedResult(
                    items = summaries.data.map { it.toCapsule() },
                    page = summaries.page,
                    limit = summaries.limit,
                    totalItems = summaries.total,
                )
            },
        )
    } catch (e: NetworkException) {
        AppResult.Failure(e.error)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val message = e.message ?: e::class.simpleName ?: "Unknown error"
        val isNetworkError = message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            e::class.simpleName?.contains("IO", ignoreCase = true) == true
        if (isNetworkError) {
            AppResult.Failure(AppError.Network(message, e))
        } else {
            AppResult.Failure(AppError.Unknown(message, e))
        }
    }

    override suspend fun getCapsule(id: String): AppResult<CapsuleDetail, AppError> = try {
        AppResult.Success(
            withContext(Dispatchers.Default) { api.getCapsule(id).toDetail() },
        )
    } catch (e: NetworkException) {
        AppResult.Failure(e.error)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val message = e.message ?: e::class.simpleName ?: "Unknown error"
        val isNetworkError = message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            e::class.simpleName?.contains("IO", ignoreCase = true) == true
        if (isNetworkError) {
            AppResult.Failure(AppError.Network(message, e))
        } else {
            AppResult.Failure(AppError.Unknown(message, e))
        }
    }

    override suspend fun getRouteTree(slug: String): AppResult<RouteTree, AppError> = try {
        AppResult.Success(
            withContext(Dispatchers.Default) { api.getRouteTree(slug).toDomain() },
        )
    } catch (e: NetworkException) {
        AppResult.Failure(e.error)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val message = e.message ?: e::class.simpleName ?: "Unknown error"
        val isNetworkError = message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            e::class.simpleName?.contains("IO", ignoreCase = true) == true
        if (isNetworkError) {
            AppResult.Failure(AppError.Network(message, e))
        } else {
            AppResult.Failure(AppError.Unknown(message, e))
        }
    }

    override suspend fun listTools(): AppResult<List<Tool>, AppError> = try {
        AppResult.Success(
            withContext(Dispatchers.Default) { api.listTools().data.map(ToolDtoMapper::toDomain) },
        )
    } catch (e: NetworkException) {
        AppResult.Failure(e.error)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val message = e.message ?: e::class.simpleName ?: "Unknown error"
        val isNetworkError = message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            e::class.simpleName?.contains("IO", ignoreCase = true) == true
        if (isNetworkError) {
            AppResult.Failure(AppError.Network(message, e))
        } else {
            AppResult.Failure(AppError.Unknown(message, e))
        }
    }

    override suspend fun searchTools(query: String): AppResult<List<Tool>, AppError> = try {
        AppResult.Success(
            withContext(Dispatchers.Default) {
                // Only the tool from each search result is kept. Any other data in the result is
                // discarded, and the order is the one the API returned.
                api.searchTools(query).data.map { result -> ToolDtoMapper.toDomain(result.tool) }
            },
        )
    } catch (e: NetworkException) {
        AppResult.Failure(e.error)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val message = e.message ?: e::class.simpleName ?: "Unknown error"
        val isNetworkError = message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            e::class.simpleName?.contains("IO", ignoreCase = true) == true
        if (isNetworkError) {
            AppResult.Failure(AppError.Network(message, e))
        } else {
            AppResult.Failure(AppError.Unknown(message, e))
        }
    }

    override suspend fun listSpecialties(): AppResult<List<Specialty>, AppError> = try {
        AppResult.Success(
            withContext(Dispatchers.Default) {
                // Each entry is copied field by field, with the server's nombre field becoming
                // name. Unlike listDomains, nothing is filtered out here.
                api.listSpecialties().data.map { entry ->
                    Specialty(
                        slug = entry.slug,
                        name = entry.nombre,
                        familyName = entry.familyName,
                        capsuleCount = entry.capsuleCount,
                        primaryTools = entry.primaryTools,
                        primaryCommand = entry.primaryCommand,
                        primaryStandards = entry.primaryStandards,
                    )
                }
            },
        )
    } catch (e: NetworkException) {
        AppResult.Failure(e.error)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val message = e.message ?: e::class.simpleName ?: "Unknown error"
        val isNetworkError = message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            e::class.simpleName?.contains("IO", ignoreCase = true) == true
        if (isNetworkError) {
            AppResult.Failure(AppError.Network(message, e))
        } else {
            AppResult.Failure(AppError.Unknown(message, e))
        }
    }

    /**
     * slug and action are passed to the API unchanged, with no validation on this side.
     */
    override suspend fun getSpecialtyContext(
        slug: String,
        action: String,
    ): AppResult<SpecialtyContext, AppError> = try {
        AppResult.Success(
            withContext(Dispatchers.Default) { api.getSpecialtyContext(slug, action).toDomain() },
        )
    } catch (e: NetworkException) {
        AppResult.Failure(e.error)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val message = e.message ?: e::class.simpleName ?: "Unknown error"
        val isNetworkError = message.contains("timeout", ignoreCase = true) ||
            message.contains("network", ignoreCase = true) ||
            message.contains("connect", ignoreCase = true) ||
            e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
            e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
            e::class.simpleName?.contains("IO", ignoreCase = true) == true
        if (isNetworkError) {
            AppResult.Failure(AppError.Network(message, e))
        } else {
            AppResult.Failure(AppError.Unknown(message, e))
        }
    }
}
