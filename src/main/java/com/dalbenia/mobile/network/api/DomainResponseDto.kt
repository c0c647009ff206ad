/*
 * Holds one domain record decoded from API JSON by kotlinx.serialization.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/**
 * Only the last three fields may be missing from JSON; they then decode as empty, zero and true.
 */
@Serializable
data class DomainResponseDto(
    val id: String,
    val name: String,
    val slug: String,
    val description: String,
    val icon: String,
    val aecSectors: List<String> = emptyList(),
    val displayOrder: Int = 0,
    val isActive: Boolean = true,
)
