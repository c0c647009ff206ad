/*
 * Wraps the catalog endpoints of a remote API as suspend calls on an injected Ktor HttpClient.
 * Each method issues one GET and decodes the reply into an ApiResponseDto envelope around the
 * matching DTO. No state is kept beyond the client, so the calls can be made in any order.
 */
package com.dalbenia.mobile.network.api

import com.dalbenia.mobile.network.dto.ApiResponseDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class CatalogApi(private val client: HttpClient) {

    /**
     * body() takes its target type from the declared return type, so each signature decides which
     * DTO the reply is decoded into.
     */
    suspend fun listDomains(): ApiResponseDto<List<DomainResponseDto>> =
        client.get("catalog/domains").body()

    suspend fun listRoles(): ApiResponseDto<List<RoleResponseDto>> =
        client.get("catalog/roles").body()

    /**
     * The slug becomes part of the path, e.g. "dev" gives catalog/roles/dev/targets.
     */
    suspend fun getRoleTargets(slug: String): ApiResponseDto<RoleTargetsResponseDto> =
        client.get("catalog/roles/$slug/targets").body()

    suspend fun listLearningRoutes(): ApiResponseDto<List<LearningRouteResponseDto>> =
        client.get("catalog/learning-routes").body()

    /**
     * Both values go out as query parameters, e.g. page 2, limit 20 gives
     * catalog/capsules?page=2&limit=20.
     */
    suspend fun listCapsules(page: Int, limit: Int): ApiResponseDto<List<CapsuleResponseDto>> =
        client.get("catalog/capsules") {
            parameter("page", page)
            parameter("limit", limit)
        }.body()

    suspend fun getCapsule(id: String): ApiResponseDto<CapsuleDetailResponseDto> =
        client.get("catalog/capsules/$id").body()

    suspend fun getRouteTree(slug: String): ApiResponseDto<RouteTreeResponseDto> =
        client.get("catalog/learning-routes/$slug/tree").body()

    suspend fun listTools(): ApiResponseDto<List<ToolResponseDto>> =
        client.get("catalog/tools").body()

    /**
     * The query is sent as the q parameter.
     */
    suspend fun searchTools(query: String): ApiResponseDto<List<ToolResponseDto>> =
        client.get("catalog/tools/search") {
            parameter("q", query)
        }.body()

    suspend fun listSpecialties(): ApiResponseDto<List<SpecialtyResponseDto>> =
        client.get("catalog/specialties").body()

    /**
     * A null action adds no parameter, so the request is plain .../context; "edit" gives
     * .../context?action=edit.
     */
    suspend fun getSpecialtyContext(slug: String, action: String? = null): ApiResponseDto<SpecialtyContextResponseDto> =
        client.get("catalog/specialties/$slug/context") {
            action?.let { parameter("action", it) }
        }.body()
}
