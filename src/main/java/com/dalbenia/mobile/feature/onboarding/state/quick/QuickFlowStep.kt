/*
 * Three input steps plus Submitting, which reuses TuEnfoque's index 2 and full progress.
 */
package com.dalbenia.mobile.feature.onboarding.state.quick

sealed interface QuickFlowStep {

    data object PuntoPartida : QuickFlowStep

    data object PerfilOperativo : QuickFlowStep

    data object TuEnfoque : QuickFlowStep

    data object Submitting : QuickFlowStep
}
