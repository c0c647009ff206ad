package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/** Route tree module with its capsules. */
@Serializable
data class RouteTreeModuleDto(
    val id: String,
    val name: String,
    val slug: String,
    val description: String = "",
    val position: Int = 0,
    val capsules: List<RouteTreeCapsuleDto> = emptyList(),
)
