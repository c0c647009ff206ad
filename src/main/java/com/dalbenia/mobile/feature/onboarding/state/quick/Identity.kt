/*
 * Six operational identities, each with a SlugEntry slug, a Spanish verb label and a short
 * description. QuickCatalogMock.toolsFor branches exhaustively on these entries, so adding a
 * constant here needs a matching tool list there before the code compiles.
 */
package com.dalbenia.mobile.feature.onboarding.state.quick

/** Operational identity chosen during the quick onboarding flow. */
enum class Identity(
    override val slug: String,
    val label: String,
    val description: String,
) : SlugEntry {
    Design(
        slug = "design",
        label = "Diseñar",
        description = "Conceptualizar y proponer",
    ),
    Model(
        slug = "model",
        label = "Modelar",
        description = "BIM / 3D / documentación",
    ),
    Analyze(
        slug = "analyze",
        label = "Analizar",
        description = "Cálculo, energía, estructura",
    ),
    Coordinate(
        slug = "coordinate",
        label = "Coordinar",
        description = "Disciplinas + equipos",
    ),
    Plan(
        slug = "plan",
        label = "Planificar",
        description = "Programación, costos, gestión",
    ),
    Automate(
        slug = "automate",
        label = "Automatizar",
        description = "Scripts, computación, IA",
    ),
}
