/*
 * Serializable optional start and end date strings, null when omitted.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ModuleConfigDto(
    val startDate: String? = null,
    val endDate: String? = null
)
