/*
 * Four experience bands, each pairing a SlugEntry slug with a Spanish label and a
 * years-of-experience description. Declaration order runs from Junior to Lead, so the ordinal
 * rises with seniority.
 */
package com.dalbenia.mobile.feature.onboarding.state.quick

/** Experience band for the quick flow. */
enum class ExperienceLevel(
    override val slug: String,
    val label: String,
    val description: String,
) : SlugEntry {
    Junior(
        slug = "junior",
        label = "Junior",
        description = "0–2 años de experiencia",
    ),
    Mid(
        slug = "mid",
        label = "Mid",
        description = "2–5 años de experiencia",
    ),
    Senior(
        slug = "senior",
        label = "Senior",
        description = "5–10 años de experiencia",
    ),
    Lead(
        slug = "lead",
        label = "Lead / Gestión",
        description = "10+ años o liderando equipos",
    ),
}
