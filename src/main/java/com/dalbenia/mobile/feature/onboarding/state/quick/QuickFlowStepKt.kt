@file:JvmName("QuickFlowStepKt")

package com.dalbenia.mobile.feature.onboarding.state.quick

// Progreso: 1/3 → 2/3 → 1 entre los tres pasos.
fun QuickFlowStep.progress(): Float = when (this) {
    QuickFlowStep.PuntoPartida -> 1f / 3f
    QuickFlowStep.PerfilOperativo -> 2f / 3f
    // Submitting stays at 1, so progress never drops while it lasts.
    QuickFlowStep.TuEnfoque, QuickFlowStep.Submitting -> 1f
}

// Índice 0-based del paso.
// TuEnfoque y Submitting comparten índice 2.
fun QuickFlowStep.index(): Int = when (this) {
    QuickFlowStep.PuntoPartida -> 0
    QuickFlowStep.PerfilOperativo -> 1
    QuickFlowStep.TuEnfoque -> 2
    // There is no fourth index, so Submitting reuses 2.
    QuickFlowStep.Submitting -> 2
}
