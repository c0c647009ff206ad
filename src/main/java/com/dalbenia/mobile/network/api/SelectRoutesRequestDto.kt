/*
 * Serializable wrapper around a list of route ids; routeIds has no default, so input without it
 * fails to decode.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class SelectRoutesRequestDto(
    val routeIds: List<String>
)
