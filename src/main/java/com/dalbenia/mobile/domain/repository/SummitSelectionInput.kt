package com.dalbenia.mobile.domain.repository

/**
 * Une selection utilisateur d'une question : valeur, libelle et etat
 * selectionne.
 */
data class SummitSelectionInput(
    val value: String,
    val label: String,
    val selected: Boolean,
)
