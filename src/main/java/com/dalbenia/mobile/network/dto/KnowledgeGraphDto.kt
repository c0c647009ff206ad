/*
 * Serializable graph payload of nodes, edges and stats; each defaults to empty, so a response
 * missing any key still decodes.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class KnowledgeGraphDto(
    val nodes: List<GraphNodeDto> = emptyList(),
    val edges: List<GraphEdgeDto> = emptyList(),
    val stats: GraphStatsDto = GraphStatsDto()
)
