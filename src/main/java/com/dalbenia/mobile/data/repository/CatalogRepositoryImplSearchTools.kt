/*
 * Sends the query unchanged to the API tool search and maps each returned entry to a domain Tool,
 * keeping order.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.data.mapper.toDomain
import com.dalbenia.mobile.domain.model.Tool

internal suspend fun CatalogRepositoryImpl.searchToolsNetworkResult(query: String): List<Tool> =
    api.searchTools(query).data.map { it.toDomain() }
