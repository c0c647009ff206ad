/*
 * Requests specialties from the API and converts each item of the response data list into a domain
 * Specialty.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.data.mapper.toDomain
import com.dalbenia.mobile.domain.repository.Specialty

internal suspend fun CatalogRepositoryImpl.listSpecialtiesNetworkResult(): List<Specialty> =
    api.listSpecialties().data.map { it.toDomain() }
