/*
 * Serializable request with five single-string fields and two string lists; no property has a
 * default, so decoding requires every field.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class QuickFlowRequestDto(
    val experienceLevel: String,
    val objective: String,
    val specialty: String,
    val identity: String,
    val projectTypes: List<String>,
    val tools: List<String>,
    val learningStyle: String
)
