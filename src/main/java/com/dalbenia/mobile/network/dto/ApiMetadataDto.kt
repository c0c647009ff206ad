/*
 * Holds paging metadata and an optional action decoded from API responses with
 * kotlinx.serialization.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Every field defaults to null, so keys missing from the JSON decode as null instead of failing.
 */
@Serializable
data class ApiMetadataDto(
    val page: Int? = null,
    val limit: Int? = null,
    @JsonNames("totalItems")
    val totalItems: Int? = null,
    @JsonNames("totalPages")
    val totalPages: Int? = null,
    @JsonNames("hasNext")
    val hasNext: Boolean? = null,
    @JsonNames("hasPrevious")
    val hasPrevious: Boolean? = null,
    val action: ApiActionDto? = null
)
