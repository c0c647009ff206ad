/*
 * Loads the tool list from the API and maps each response entry to a domain Tool.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.data.mapper.toDomain
import com.dalbenia.mobile.domain.model.Tool

internal suspend fun CatalogRepositoryImpl.listToolsNetworkResult(): List<Tool> =
    api.listTools().data.map { it.toDomain() }
