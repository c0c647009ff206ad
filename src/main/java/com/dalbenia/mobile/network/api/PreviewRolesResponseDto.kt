/*
 * Wraps a list of PreviewedRoleDto entries; an absent roles key decodes as an empty list.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class PreviewRolesResponseDto(
    val roles: List<PreviewedRoleDto> = emptyList(),
)
