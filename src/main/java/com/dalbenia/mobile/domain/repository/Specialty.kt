/*
 * Describes a specialty with display fields, route and role counts, and a coming-soon flag.
 */
package com.dalbenia.mobile.domain.repository

data class Specialty(
    val id: String,
    val name: String,
    val slug: String,
    val description: String,
    val icon: String,
    val totalRoutes: Int,
    val totalRoles: Int,
    val comingSoon: Boolean,
)
