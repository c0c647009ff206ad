/*
 * Decoded role record; isActive falls back to true when the serialized input omits it.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class RoleResponseDto(
    val id: String,
    val name: String,
    val slug: String,
    val aecSector: String,
    val description: String,
    val seniorityLevel: String,
    val isActive: Boolean = true,
)
