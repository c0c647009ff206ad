package com.dalbenia.mobile.domain.repository

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.model.Capsule
import com.dalbenia.mobile.domain.model.LearningRoute
import com.dalbenia.mobile.domain.model.ProfessionalRole
import com.dalbenia.mobile.domain.model.RouteTree
import com.dalbenia.mobile.domain.model.SkillDomain
import com.dalbenia.mobile.domain.model.Tool

/**
 * Catalog contract — the browse-only competency catalog. Failures are returned as an
 * [AppError].
 */
interface CatalogRepository {
    /**
     * These four lists take no filter or paging arguments, unlike listCapsules and searchTools, so
     * each call asks for the whole list in one go.
     */
    suspend fun listRoles(): AppResult<List<ProfessionalRole>, AppError>
    suspend fun listDomains(): AppResult<List<SkillDomain>, AppError>
    suspend fun listTools(): AppResult<List<Tool>, AppError>
    suspend fun listSpecialties(): AppResult<List<Specialty>, AppError>

    /** The route tree for [slug]. */
    suspend fun getRouteTree(slug: String): AppResult<RouteTree, AppError>

    /** The learning routes. */
    suspend fun listLearningRoutes(): AppResult<List<LearningRoute>, AppError>

    /** Paginated capsules. */
    suspend fun listCapsules(page: Int = 1, limit: Int = 20): AppResult<PagedResult<Capsule>, AppError>

    /**
     * A free-text lookup across the tool catalog.
     */
    suspend fun searchTools(query: String): AppResult<List<Tool>, AppError>

    /**
     * One capsule by id — its skill mapping, access level, and assessment/resource ids.
     */
    suspend fun getCapsule(id: String): AppResult<CapsuleDetail, AppError>

    /** Role targets for [slug]. */
    suspend fun getRoleTargets(slug: String): AppResult<RoleTargets, AppError>

    /** Specialty context for [slug], optionally for an [action]. */
    suspend fun getSpecialtyContext(slug: String, action: String? = null): AppResult<SpecialtyContext, AppError>
}
