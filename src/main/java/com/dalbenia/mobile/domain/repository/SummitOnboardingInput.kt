package com.dalbenia.mobile.domain.repository

/**
 * Bundle d'onboarding : version, flow, reponses et informations sur
 * l'appareil et l'application.
 */
data class SummitOnboardingInput(
    val version: String,
    val flow: String,
    val answers: List<SummitAnswerInput>,
    val platform: String,
    val deviceModel: String,
    val osVersion: String,
    val appVersion: String,
)
