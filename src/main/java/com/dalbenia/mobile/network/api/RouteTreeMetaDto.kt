package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/** Route tree metadata. */
@Serializable
data class RouteTreeMetaDto(
    val id: String,
    val name: String,
    val slug: String,
    val description: String = "",
    val totalClusters: Int = 0,
    val totalCapsules: Int = 0,
)
