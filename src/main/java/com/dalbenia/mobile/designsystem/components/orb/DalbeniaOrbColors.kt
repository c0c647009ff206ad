package com.dalbenia.mobile.designsystem.components.orb

import androidx.compose.ui.graphics.Color

/**
 * Paleta de cores do orb: c1..c5 formam a palette, na ordem.
 * bg = Transparent para o orb não pintar card atrás (direto no fundo do ecrã).
 */
data class DalbeniaOrbColors(
    val bg: Color,
    val c1: Color,
    val c2: Color,
    val c3: Color,
    val c4: Color,
    val c5: Color,
) {
    /**
     * Getter, so every read builds a new five-entry list, always in c1..c5 order; read it once
     * outside repeated drawing.
     */
    val palette: List<Color> get() = listOf(c1, c2, c3, c4, c5)

    companion object {
        // Shared instance; derive variants with copy(), since the properties are read-only.
        val Default = DalbeniaOrbColors(
            bg = Color.Transparent,
            c1 = Color(0xFF3F4CF4),         // azul
            c2 = Color(0xFF2DA8DC),         // ciano
            c3 = Color(0xFF9230BD),         // roxo
            c4 = Color(0xFF45C2CA),         // turquesa
            c5 = Color(0xFF3FA875),         // verde
        )
    }
}
