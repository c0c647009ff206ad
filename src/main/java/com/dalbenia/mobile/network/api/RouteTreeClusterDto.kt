/*
 * Serializable data for one cluster record and its nested module list.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/**
 * Only id, name and slug are required; missing fields decode to empty text, zero or no modules.
 */
@Serializable
data class RouteTreeClusterDto(
    val id: String,
    val name: String,
    val slug: String,
    val descriptionShort: String = "",
    val description: String = "",
    val position: Int = 0,
    val modules: List<RouteTreeModuleDto> = emptyList(),
)
