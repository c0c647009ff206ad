/*
 * A serializable route reference; when decoded input omits difficulty or any of the three totals,
 * that field takes its default.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class SpecialtyRouteRefDto(
    val id: String,
    val name: String,
    val slug: String,
    val difficulty: String = "",
    val totalClusters: Int = 0,
    val totalSkills: Int = 0,
    val totalCapsules: Int = 0,
)
