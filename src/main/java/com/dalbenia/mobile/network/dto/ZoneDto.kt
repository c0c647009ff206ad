/*
 * Serializable zone record whose defaults let missing keys decode as empty strings and a null
 * position.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ZoneDto(
    val id: String = "",
    val label: String = "",
    val color: String = "",
    val zoneType: String = "",
    val description: String = "",
    val position: ZonePositionDto? = null,
)
