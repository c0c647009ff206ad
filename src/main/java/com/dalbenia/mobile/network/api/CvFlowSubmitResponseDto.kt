/*
 * Decoded result of submitting a CV flow: a session id, an optional inferred role and the
 * recommended routes.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class CvFlowSubmitResponseDto(
    val sessionId: String = "",
    val inferredRole: InferredRoleDto? = null,
    val routes: List<RecommendedRouteFullDto> = emptyList(),
)
