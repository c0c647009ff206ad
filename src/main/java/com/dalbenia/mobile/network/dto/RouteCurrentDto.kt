/*
 * Holds progress in the current route block and an optional next module. Absent JSON keys fall
 * back to empty, zero or null defaults.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class RouteCurrentDto(
    val blockId: String = "",
    val blockTitle: String = "",
    val blockPosition: Int = 0,
    val blockCompletedModules: Int = 0,
    val blockTotalModules: Int = 0,
    val blockPercent: Int = 0,
    val nextModule: RouteNextModuleDto? = null
)
