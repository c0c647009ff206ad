package com.dalbenia.mobile.domain.repository

/**
 * Árbol de conocimiento del usuario: sus [stats] y el árbol serializado en `json`.
 */
data class KnowledgeGraph(
    val stats: GraphStats,
    val json: String
)
