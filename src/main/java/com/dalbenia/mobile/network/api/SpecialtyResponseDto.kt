package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/**
 * A specialty of the catalog, with how many routes and roles it holds.
 */
@Serializable
data class SpecialtyResponseDto(
    val id: String,
    val name: String,
    val slug: String,
    val description: String = "",
    val icon: String = "",
    val totalRoutes: Int = 0,
    val totalRoles: Int = 0,
    val comingSoon: Boolean = false,
)
