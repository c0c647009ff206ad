/*
 * Picks an icon and theme color for a route by searching its lowercased title for keyword
 * fragments. The fragments are checked in a fixed order, so the first one that matches wins. A
 * title that matches nothing falls back to the same icon and color as the fundamentals case.
 */
@file:JvmName("RutaVisualKt")

package com.dalbenia.mobile.feature.home.components.ruta

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.ic_ruta_agentes
import solmelia.core.designsystem.generated.resources.ic_ruta_bim
import solmelia.core.designsystem.generated.resources.ic_ruta_data
import solmelia.core.designsystem.generated.resources.ic_ruta_fundamentos
import solmelia.core.designsystem.generated.resources.ic_ruta_investigacion
import solmelia.core.designsystem.generated.resources.ic_ruta_productividad
import androidx.compose.ui.graphics.Color

/** Mapea el título de la ruta a su ícono/color. Los `Res.drawable` son multiplataforma. */
fun rutaVisualFor(title: String): RutaVisual {
    // Lowercasing makes the match case-insensitive, so "Fundamentos de IA" still contains
    // "fundament".
    val t = title.lowercase()
    // Order matters: "Productividad con data" matches "productividad" first and gets the green
    // pair. Fragments also match inside longer words.
    return when {
        "fundament" in t -> RutaVisual(Res.drawable.ic_ruta_fundamentos, Color(0xFF7C5CFF))
        "productividad" in t -> RutaVisual(Res.drawable.ic_ruta_productividad, Color(0xFF3FB56A))
        "agente" in t -> RutaVisual(Res.drawable.ic_ruta_agentes, Color(0xFF3D8BF0))
        "bim" in t -> RutaVisual(Res.drawable.ic_ruta_bim, Color(0xFF14B8A6))
        "data" in t -> RutaVisual(Res.drawable.ic_ruta_data, Color(0xFFF5A623))
        "investigaci" in t -> RutaVisual(Res.drawable.ic_ruta_investigacion, Color(0xFFEC5B8A))
        else -> RutaVisual(Res.drawable.ic_ruta_fundamentos, Color(0xFF7C5CFF))
    }
}
