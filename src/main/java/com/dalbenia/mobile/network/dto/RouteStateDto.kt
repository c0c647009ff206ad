/*
 * Serializable route progress record; defaults let a payload missing any key decode as not
 * started, with zero counts and a null current entry.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class RouteStateDto(
    val routeName: String? = null,
    val started: Boolean = false,
    val overallPercent: Int = 0,
    val completedModules: Int = 0,
    val totalModules: Int = 0,
    val current: RouteCurrentDto? = null,
)
