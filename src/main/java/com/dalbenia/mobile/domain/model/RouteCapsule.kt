/*
 * Immutable value holding one capsule's identity, display text, ordering position, duration in
 * seconds and access fields.
 */
package com.dalbenia.mobile.domain.model

data class RouteCapsule(
    val id: String,
    val title: String,
    val slug: String,
    val kind: String,
    val durationSeconds: Int,
    val position: Int,
    val accessLevel: String,
    val locked: Boolean
)
