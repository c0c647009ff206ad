/*
 * Ten project types, each carrying a hyphenated SlugEntry slug and a short Spanish label, some of
 * them abbreviated. Unlike the other quick-flow enums it has no description, and its slugs are
 * distinct within the enum.
 */
package com.dalbenia.mobile.feature.onboarding.state.quick

/** Project type preference-flow / quick-onboarding. */
enum class ProjectType(
    override val slug: String,
    val label: String,
) : SlugEntry {
    Buildings(slug = "buildings", label = "Edificaciones"),
    Hospitals(slug = "hospitals", label = "Hospitales"),
    RoadInfra(slug = "road-infra", label = "Infra vial"),
    Bridges(slug = "bridges", label = "Puentes"),
    WaterSanitation(slug = "water-sanitation", label = "Agua y san."),
    Urban(slug = "urban", label = "Urbanismo"),
    Industry(slug = "industry", label = "Industria"),
    Construction(slug = "construction", label = "Obra"),
    TechnicalOffice(slug = "technical-office", label = "Oficina téc."),
    Consulting(slug = "consulting", label = "Consultoría"),
}
