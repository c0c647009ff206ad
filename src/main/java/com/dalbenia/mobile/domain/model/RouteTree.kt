package com.dalbenia.mobile.domain.model

/** A route together with its clusters. */
data class RouteTree(
    val route: RouteTreeMeta,
    val clusters: List<RouteCluster>,
)
