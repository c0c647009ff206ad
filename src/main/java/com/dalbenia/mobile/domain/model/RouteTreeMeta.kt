package com.dalbenia.mobile.domain.model

/** A learning route's metadata, with cluster and capsule counts. */
data class RouteTreeMeta(
    val id: String,
    val name: String,
    val slug: String,
    val description: String,
    val totalClusters: Int,
    val totalCapsules: Int,
)
