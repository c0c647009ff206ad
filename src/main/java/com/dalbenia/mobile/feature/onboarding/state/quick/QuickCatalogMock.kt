/*
 * Holds fixed catalogue data for the quick flow: a list of specialties and, for each Identity, the
 * tools offered. toolsFor picks an ordered list of tool slugs for the identity, then resolves each
 * slug through the private toolNames map into a Tool. Nothing here changes after initialization,
 * so calls can come in any order.
 */
package com.dalbenia.mobile.feature.onboarding.state.quick

object QuickCatalogMock {

    /**
     * Nine specialties in display order, each built from three positional strings: a lowercase
     * key, a Spanish title and a description.
     */
    val Specialties: List<Specialty> = listOf(
        Specialty("architecture", "Arquitectura", "Diseño y composición arquitectónica"),
        Specialty("structures", "Estructuras", "Cálculo estructural"),
        Specialty("mep", "Mecánica / HVAC", "Climatización y servicios mecánicos"),
        Specialty("electrical", "Eléctrica", "Sistemas eléctricos"),
        Specialty("plumbing", "Sanitaria", "Agua, drenaje, sistemas sanitarios"),
        Specialty("civil", "Civil / Geotécnica", "Movimientos de tierra, fundaciones"),
        Specialty("bim", "BIM Management", "Coordinación BIM y procesos"),
        Specialty("sustainability", "Sostenibilidad", "Eficiencia energética, LEED"),
        Specialty("computational", "Computational Design", "Algoritmos y automatización"),
    )

    /**
     * Maps each tool slug to its display name and holds exactly the thirty distinct slugs that
     * toolsFor lists.
     */
    private val toolNames = mapOf(
        "revit" to "Revit",
        "rhino" to "Rhino",
        "sketchup" to "SketchUp",
        "autocad" to "AutoCAD",
        "archicad" to "ArchiCAD",
        "vectorworks" to "Vectorworks",
        "tekla" to "Tekla",
        "navisworks" to "Navisworks",
        "civil-3d" to "Civil 3D",
        "robot-structural" to "Robot Structural",
        "etabs" to "ETABS",
        "sap2000" to "SAP2000",
        "ies-ve" to "IES VE",
        "energyplus" to "EnergyPlus",
        "ida-ice" to "IDA ICE",
        "bim-360" to "BIM 360",
        "solibri" to "Solibri",
        "trimble-connect" to "Trimble Connect",
        "bim-collab" to "BIMcollab",
        "ms-project" to "MS Project",
        "primavera" to "Primavera",
        "power-bi" to "Power BI",
        "synchro" to "Synchro",
        "asana" to "Asana",
        "dynamo" to "Dynamo",
        "grasshopper" to "Grasshopper",
        "rhino-python" to "Rhino + Python",
        "revit-api" to "Revit API",
        "ironpython" to "IronPython",
        "node-red" to "Node-RED",
    )

    /**
     * For example, Identity.Plan yields five Tools, starting with Tool("ms-project", "MS
     * Project"). Every slug in these lists has a toolNames entry, so the fallback is not reached
     * with the lists as written. Each call builds a new list.
     */
    fun toolsFor(identity: Identity): List<Tool> {
        // The when is an expression over an enum, so it must cover every Identity. The lists
        // overlap, with revit under Design and Model and navisworks under Model and Coordinate,
        // and the result keeps each list's order.
        val slugs = when (identity) {
            Identity.Design -> listOf("revit", "rhino", "sketchup", "autocad", "archicad", "vectorworks")
            Identity.Model -> listOf("revit", "tekla", "navisworks", "archicad", "autocad", "civil-3d")
            Identity.Analyze -> listOf("robot-structural", "etabs", "sap2000", "ies-ve", "energyplus", "ida-ice")
            Identity.Coordinate -> listOf("navisworks", "bim-360", "solibri", "trimble-connect", "bim-collab")
            Identity.Plan -> listOf("ms-project", "primavera", "power-bi", "synchro", "asana")
            Identity.Automate -> listOf("dynamo", "grasshopper", "rhino-python", "revit-api", "ironpython", "node-red")
        }
        // Unknown slugs fall back to the slug itself as the display name.
        return slugs.map { slug -> Tool(slug, toolNames[slug] ?: slug) }
    }
}
