/*
 * Four learning styles, each pairing a lowercase SlugEntry slug with a Spanish label and a
 * description. The slug "explore" is also used by Objective.Explore, so a slug alone does not tell
 * which of the two enums it came from.
 */
package com.dalbenia.mobile.feature.onboarding.state.quick

/** Preferred learning style selected in the quick flow. */
enum class LearningStyle(
    override val slug: String,
    val label: String,
    val description: String,
) : SlugEntry {
    Direct(
        slug = "direct",
        label = "Directo al grano",
        description = "Lo esencial y avanzo rápido",
    ),
    Fundamentals(
        slug = "fundamentals",
        label = "Construir desde la base",
        description = "Sólidos fundamentos primero",
    ),
    Intensive(
        slug = "intensive",
        label = "Inmersión intensiva",
        description = "Mucho en poco tiempo",
    ),
    Explore(
        slug = "explore",
        label = "Explorar libremente",
        description = "Sin estructura rígida",
    ),
}
