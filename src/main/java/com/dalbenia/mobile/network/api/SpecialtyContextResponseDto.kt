/*
 * Decoded by kotlinx.serialization: a required specialty plus tools, roles, routes and action
 * strings, each list empty when missing.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class SpecialtyContextResponseDto(
    val specialty: SpecialtyInfoDto,
    val tools: List<SpecialtyRefDto> = emptyList(),
    val roles: List<SpecialtyRefDto> = emptyList(),
    val routes: List<SpecialtyRouteRefDto> = emptyList(),
    val actions: List<String> = emptyList()
)
