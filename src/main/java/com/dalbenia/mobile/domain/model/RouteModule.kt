/*
 * Immutable value for a module holding text fields, an ordering position and its capsules.
 */
package com.dalbenia.mobile.domain.model

data class RouteModule(
    val id: String,
    val name: String,
    val slug: String,
    val description: String,
    val position: Int,
    val capsules: List<RouteCapsule>
)
