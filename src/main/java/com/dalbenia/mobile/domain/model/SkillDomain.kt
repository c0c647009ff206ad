/*
 * Immutable value for one skill domain; both timestamps default to null, so callers can build one
 * without them.
 */
package com.dalbenia.mobile.domain.model

import kotlin.time.Instant

data class SkillDomain(
    val id: String,
    val name: String,
    val slug: String,
    val description: String,
    val icon: String,
    /** AEC sectors this domain applies to. */
    val aecSectors: List<String>,
    val displayOrder: Int,
    val isActive: Boolean,
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null,
)
