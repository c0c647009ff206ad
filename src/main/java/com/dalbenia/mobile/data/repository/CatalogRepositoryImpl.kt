package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.data.mapper.networkResult
import com.dalbenia.mobile.data.mapper.toDomain
import com.dalbenia.mobile.domain.model.Capsule
import com.dalbenia.mobile.domain.repository.CatalogRepository
import com.dalbenia.mobile.domain.repository.PagedResult
import com.dalbenia.mobile.network.api.CatalogApi

class CatalogRepositoryImpl(
    internal val api: CatalogApi,
) : CatalogRepository {

    override suspend fun listDomains() = networkResult {
        api.listDomains().data.map { it.toDomain() }
    }

    /**
     * Roles, tools, tool search and specialties delegate to the named helper functions instead of
     * mapping the response inline.
     */
    override suspend fun listRoles() = networkResult { listRolesNetworkResult() }

    override suspend fun listTools() = networkResult { listToolsNetworkResult() }

    override suspend fun searchTools(query: String) = networkResult { searchToolsNetworkResult(query) }

    override suspend fun listSpecialties() = networkResult { listSpecialtiesNetworkResult() }

    override suspend fun listLearningRoutes() = networkResult {
        api.listLearningRoutes().data.map { it.toDomain() }
    }

    override suspend fun listCapsules(page: Int, limit: Int) = networkResult {
        val dto = api.listCapsules(page, limit)
        val meta = dto.metadata
        // Each metadata field falls back on its own. With no metadata, the requested page and
        // limit are echoed back and the item count becomes the total. A single page with no
        // neighbours is then assumed, so 7 items give totalItems 7 and totalPages 1.
        PagedResult<Capsule>(
            items = dto.data.map { it.toDomain() },
            page = meta?.page ?: page,
            limit = meta?.limit ?: limit,
            totalItems = meta?.totalItems ?: dto.data.size,
            totalPages = meta?.totalPages ?: 1,
            hasNext = meta?.hasNext ?: false,
            hasPrevious = meta?.hasPrevious ?: false,
        )
    }

    override suspend fun getCapsule(id: String) = networkResult {
        api.getCapsule(id).data.toDomain()
    }

    override suspend fun getRoleTargets(slug: String) = networkResult {
        api.getRoleTargets(slug).data.toDomain()
    }

    /**
     * A null action is passed straight to the api.
     */
    override suspend fun getSpecialtyContext(slug: String, action: String?) = networkResult {
        api.getSpecialtyContext(slug, action).data.toDomain()
    }

    override suspend fun getRouteTree(slug: String) = networkResult {
        api.getRouteTree(slug).data.toDomain()
    }
}
