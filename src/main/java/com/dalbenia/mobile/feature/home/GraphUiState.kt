package com.dalbenia.mobile.feature.home

import com.dalbenia.mobile.domain.repository.KnowledgeGraph

/** Estado do Knowledge Graph. */
data class GraphUiState(
    val loading: Boolean = true,
    val failed: Boolean = false,
    val graph: KnowledgeGraph? = null,
)
