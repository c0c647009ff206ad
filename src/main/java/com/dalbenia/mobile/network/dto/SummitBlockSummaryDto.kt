/*
 * Serializable summary of one summit block; when decoding, only id and title must be present, and
 * the other fields fall back to their defaults.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SummitBlockSummaryDto(
    val id: String,
    val title: String,
    val description: String = "",
    val date: String = "",
    val position: Int = 0,
    val progress: Int = 0,
    val completedModules: Int = 0,
    val totalModules: Int = 0
)
