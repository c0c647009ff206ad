/*
 * Immutable serializable record for one capsule, holding its identity, display, ordering and
 * access fields.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/**
 * Decoding requires only id, title and slug; any other absent field takes its default.
 */
@Serializable
data class RouteTreeCapsuleDto(
    val id: String,
    val title: String,
    val slug: String,
    val kind: String = "video",
    val durationSeconds: Int = 0,
    val position: Int = 0,
    val accessLevel: String = "",
    val locked: Boolean = false,
)
