/*
 * Six career objectives, each with a lowercase SlugEntry slug, a Spanish label and a description.
 * Slugs are distinct within this enum, but "explore" repeats LearningStyle.Explore, so a slug is
 * only unambiguous together with its enum type.
 */
package com.dalbenia.mobile.feature.onboarding.state.quick

/** Career objective selected in the quick onboarding flow. */
enum class Objective(
    override val slug: String,
    val label: String,
    val description: String,
) : SlugEntry {
    /**
     * Multi-word slugs are hyphenated, so GrowRole becomes "grow-role", unlike the camelCase keys
     * in QuickFields.
     */
    GrowRole(
        slug = "grow-role",
        label = "Crecer en mi rol",
        description = "Profundizar y avanzar donde estoy",
    ),
    FirstJob(
        slug = "first-job",
        label = "Conseguir un nuevo empleo",
        description = "Entrar al sector",
    ),
    ChangeSpecialty(
        slug = "change-specialty",
        label = "Cambiar de especialidad",
        description = "Pivotear a un área nueva",
    ),
    Certify(
        slug = "certify",
        label = "Certificar lo que sé",
        description = "Obtener acreditación formal",
    ),
    Explore(
        slug = "explore",
        label = "Explorar tecnologías",
        description = "Sin destino fijo todavía",
    ),
    StrategicRole(
        slug = "strategic-role",
        label = "Llegar a un rol estratégico",
        description = "Liderazgo / dirección",
    ),
}
