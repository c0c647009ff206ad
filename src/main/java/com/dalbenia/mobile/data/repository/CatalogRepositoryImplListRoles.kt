/*
 * Fetches professional roles from the API, unwraps the response data and maps each entry to a
 * domain model in order.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.data.mapper.toDomain
import com.dalbenia.mobile.domain.model.ProfessionalRole

internal suspend fun CatalogRepositoryImpl.listRolesNetworkResult(): List<ProfessionalRole> =
    api.listRoles().data.map { it.toDomain() }
