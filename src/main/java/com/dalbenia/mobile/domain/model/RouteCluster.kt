/*
 * Immutable value for a cluster carrying text fields, an ordering position and its nested modules.
 */
package com.dalbenia.mobile.domain.model

data class RouteCluster(
    val id: String,
    val name: String,
    val slug: String,
    val descriptionShort: String,
    val description: String,
    val position: Int,
    val modules: List<RouteModule>
)
