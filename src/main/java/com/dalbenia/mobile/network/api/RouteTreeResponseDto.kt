/*
 * Holds a route's metadata and its clusters; when decoding, a missing clusters field becomes an
 * empty list.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class RouteTreeResponseDto(
    val route: RouteTreeMetaDto,
    val clusters: List<RouteTreeClusterDto> = emptyList()
)
