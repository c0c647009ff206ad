/*
 * Bundles four text choices and two string lists into one kotlinx-serializable class; no field has
 * a default value.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class PreviewRolesRequestDto(
    val experienceLevel: String,
    val objective: String,
    val specialty: String,
    val identity: String,
    val projectTypes: List<String>,
    val tools: List<String>,
)
