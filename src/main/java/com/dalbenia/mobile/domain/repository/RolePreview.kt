/*
 * Describes a role by name, slug, description and a numeric score.
 */
package com.dalbenia.mobile.domain.repository

data class RolePreview(
    val name: String,
    val slug: String,
    val score: Double,
    val description: String,
)
