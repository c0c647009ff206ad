package com.dalbenia.mobile.domain.model

import kotlin.time.Instant

/** A skill with its Bloom level and sectors. */
data class Skill(
    val id: String,
    val name: String,
    val slug: String,
    val description: String,
    val bloomLevel: BloomLevel,
    val aecSectors: List<String>,
    val hasEmbedding: Boolean,
    val isActive: Boolean,
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null,
)
