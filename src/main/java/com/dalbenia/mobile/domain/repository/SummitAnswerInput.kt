package com.dalbenia.mobile.domain.repository

/**
 * Reponse a une question d'onboarding : identifiant et libelle de la
 * question, type, et selections de l'utilisateur.
 */
data class SummitAnswerInput(
    val questionId: String,
    val questionLabel: String,
    val type: String,
    val selections: List<SummitSelectionInput>,
)
