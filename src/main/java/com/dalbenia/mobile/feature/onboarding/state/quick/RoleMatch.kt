package com.dalbenia.mobile.feature.onboarding.state.quick

/**
 * Un rol preview con puntuación de match.
 *
 * @param slug        Identificador del rol.
 * @param name        Nombre legible del rol.
 * @param description Descripción breve del rol.
 * @param matchScore  Puntuación de match.
 */
data class RoleMatch(
    val slug: String,
    val name: String,
    val description: String,
    val matchScore: Float,
)
