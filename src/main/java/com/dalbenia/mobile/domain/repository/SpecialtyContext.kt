package com.dalbenia.mobile.domain.repository

/**
 * Type de domaine decrivant la specialite courante : identifiant, nom, slug,
 * outils, roles et actions associes.
 */
data class SpecialtyContext(
    val specialtyId: String,
    val specialtyName: String,
    val specialtySlug: String,
    val tools: List<SpecialtyRef>,
    val roles: List<SpecialtyRef>,
    val actions: List<String>,
)
