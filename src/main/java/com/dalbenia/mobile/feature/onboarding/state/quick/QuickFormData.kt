package com.dalbenia.mobile.feature.onboarding.state.quick

import com.dalbenia.mobile.domain.repository.QuickFlowInput

/**
 * Datos acumulados del formulario de flujo rápido a lo largo de los tres pasos.
 *
 * Cada campo es `null` o vacío hasta que el usuario completa el paso correspondiente.
 * [toInput] mapea a [QuickFlowInput].
 *
 * @param experienceLevel    Nivel de experiencia (Paso 1). Null = no completado.
 * @param objective          Objetivo principal (Paso 1). Null = no completado.
 * @param projectTypes       Tipos de proyecto con los que trabaja el usuario (Paso 2).
 *                           Entre 1 y 2 ítems requeridos.
 * @param specialty          Especialidad (Paso 2). Null = no completado.
 * @param identity           Identidad operativa (Paso 2). Null = no completado.
 * @param tools              Herramientas declaradas (Paso 2).
 *                           Entre 1 y 3 ítems requeridos.
 * @param learningStyle      Estilo de aprendizaje (Paso 3). Null = no completado.
 */
data class QuickFormData(
    val experienceLevel: ExperienceLevel? = null,
    val objective: Objective? = null,
    val projectTypes: List<ProjectType> = emptyList(),
    val specialty: String? = null,
    val identity: Identity? = null,
    val tools: List<String> = emptyList(),
    val learningStyle: LearningStyle? = null,
) {
    /**
     * Convierte el formulario a [QuickFlowInput].
     *
     * Los valores de enum se envían como slugs; los campos sin completar se envían vacíos.
     */
    fun toInput(): QuickFlowInput = QuickFlowInput(
        experienceLevel = experienceLevel?.slug.orEmpty(),
        objective      = objective?.slug.orEmpty(),
        specialty      = specialty.orEmpty(),
        identity       = identity?.slug.orEmpty(),
        projectTypes   = projectTypes.map { it.slug },
        learningStyle  = learningStyle?.slug.orEmpty(),
        tools          = tools,
    )
}
