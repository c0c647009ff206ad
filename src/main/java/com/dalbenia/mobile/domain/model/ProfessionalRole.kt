/*
 * Immutable role record with sector, seniority and active flag; creation time defaults to null.
 */
package com.dalbenia.mobile.domain.model

import kotlin.time.Instant

data class ProfessionalRole(
    val id: String,
    val name: String,
    val slug: String,
    val aecSector: String,
    val description: String,
    val seniorityLevel: SeniorityLevel,
    val isActive: Boolean,
    val createdAt: Instant? = null,
)
