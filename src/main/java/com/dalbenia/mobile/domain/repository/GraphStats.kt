package com.dalbenia.mobile.domain.repository

/**
 * Progreso del usuario sobre el árbol de conocimiento.
 *
 * @param conceptsExplored conceptos explorados.
 * @param mastered conceptos dominados.
 * @param ejesCovered ejes cubiertos, de [ejesTotal] posibles.
 * @param level nivel global.
 * @param tier clase de mastery.
 */
data class GraphStats(
    val conceptsExplored: Int,
    val mastered: Int,
    val ejesCovered: Int,
    val ejesTotal: Int,
    val level: Int,
    val tier: String
)
