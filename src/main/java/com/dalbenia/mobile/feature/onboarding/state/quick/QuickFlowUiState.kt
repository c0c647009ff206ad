package com.dalbenia.mobile.feature.onboarding.state.quick

import com.dalbenia.mobile.domain.error.AppError

/**
 * Snapshot completo del flujo rápido de onboarding.
 *
 * @param currentStep    Paso activo.
 * @param formData       Datos acumulados del formulario.
 * @param errors         Map de campo errado → mensaje.
 *                       Solo se populan los campos que tienen errores.
 * @param specialties    Especialidades disponibles.
 * @param contextualTools Herramientas sugeridas.
 * @param rolePreview    Roles sugeridos.
 * @param isLoadingSpecialties true mientras se cargan las especialidades.
 * @param isLoadingTools   true mientras se cargan las herramientas sugeridas.
 * @param isLoadingRoles   true mientras se cargan los roles sugeridos.
 * @param isSubmitting   true mientras se completa el flujo.
 * @param submitError    Error al completar el onboarding.
 */
data class QuickFlowUiState(
    val currentStep: QuickFlowStep = QuickFlowStep.PuntoPartida,
    val formData: QuickFormData = QuickFormData(),
    val errors: Map<String, String> = emptyMap(),
    val specialties: List<Specialty> = emptyList(),
    val contextualTools: List<Tool> = emptyList(),
    val rolePreview: List<RoleMatch> = emptyList(),
    val isLoadingSpecialties: Boolean = false,
    val isLoadingTools: Boolean = false,
    val isLoadingRoles: Boolean = false,
    val isSubmitting: Boolean = false,
    val submitError: AppError? = null,
)
