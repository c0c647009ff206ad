package com.dalbenia.mobile.domain.repository

/**
 * Entree du flow CV mobile.
 *
 * Champs optionnels (valeurs par defaut) : chaine vide ou liste vide si non renseignes.
 *
 * @property objective Objectif candidature.
 * @property tools Outils avec leur niveau de maitrise.
 * @property experienceLevel Niveau d'experience.
 * @property yearsOfExperience Nombre d'annees d'experience.
 * @property domainAffinity Domaines avec leur affinite.
 * @property growthAreas Axes d'apprentissage.
 * @property strengths Points forts.
 */
data class CvFlowInput(
    val objective: String,
    val tools: List<CvFlowToolInput>,
    val experienceLevel: String,
    val yearsOfExperience: Double,
    val identity: String = "",
    val sector: String = "",
    val domainAffinity: List<CvFlowDomainInput> = emptyList(),
    val growthAreas: List<String> = emptyList(),
    val strengths: List<String> = emptyList(),
    val profileType: String = "",
    val selectedRouteIds: List<String> = emptyList(),
)
