package com.dalbenia.mobile.feature.onboarding.state.quick

import com.dalbenia.mobile.feature.onboarding.validation.Validated

// ─── Validadores puros por paso ────────────────────────────────────────────────

/**
 * Valida los campos del Paso 1 (PuntoPartida).
 *
 * @return [Validated.Valid] si todos los campos requeridos están completos.
 */
fun validateStep1(form: QuickFormData): Validated<Unit> {
    // All failing fields are collected, not only the first; keys match the QuickFormData property
    // names.
    val errors = buildMap<String, String> {
        if (form.experienceLevel == null)
            put("experienceLevel", "Selecciona tu nivel de experiencia")
        if (form.objective == null)
            put("objective", "Cuéntanos tu objetivo")
    }
    return if (errors.isEmpty()) Validated.Valid(Unit) else Validated.Invalid(errors)
}

/**
 * Valida los campos del Paso 2 (PerfilOperativo).
 *
 * @return [Validated.Valid] si los campos cumplen todas las reglas.
 */
fun validateStep2(form: QuickFormData): Validated<Unit> {
    val errors = buildMap<String, String> {
        // Accepted range is 1 to 2 items; the branches are exclusive, so the "projectTypes" key
        // gets at most one message.
        when {
            form.projectTypes.isEmpty() ->
                put("projectTypes", "Elige al menos un tipo de proyecto")
            form.projectTypes.size > 2 ->
                put("projectTypes", "Máximo 2 tipos de proyecto")
        }
        // isNullOrBlank also rejects a whitespace-only specialty, since it is a free string rather
        // than an enum.
        if (form.specialty.isNullOrBlank())
            put("specialty", "Selecciona tu especialidad")
        if (form.identity == null)
            put("identity", "¿Cuál es tu acción principal?")
        // Tools must hold 1 to 3 items; 4 tools yields only the "Máximo 3 herramientas" message.
        when {
            form.tools.isEmpty() ->
                put("tools", "Elige al menos una herramienta")
            form.tools.size > 3 ->
                put("tools", "Máximo 3 herramientas")
        }
    }
    return if (errors.isEmpty()) Validated.Valid(Unit) else Validated.Invalid(errors)
}

/**
 * Valida los campos del Paso 3 (TuEnfoque).
 *
 * @return [Validated.Valid] si el estilo de aprendizaje está seleccionado.
 */
fun validateStep3(form: QuickFormData): Validated<Unit> {
    val errors = buildMap<String, String> {
        if (form.learningStyle == null)
            put("learningStyle", "Elige tu enfoque de aprendizaje")
    }
    return if (errors.isEmpty()) Validated.Valid(Unit) else Validated.Invalid(errors)
}

/**
 * Valida el paso dado. Devuelve [Validated.Valid] para pasos sin validación (Submitting).
 */
fun validateStep(step: QuickFlowStep, form: QuickFormData): Validated<Unit> =
    when (step) {
        QuickFlowStep.PuntoPartida    -> validateStep1(form)
        QuickFlowStep.PerfilOperativo -> validateStep2(form)
        QuickFlowStep.TuEnfoque       -> validateStep3(form)
        // Submitting has no fields, so it always passes.
        QuickFlowStep.Submitting      -> Validated.Valid(Unit)
    }
