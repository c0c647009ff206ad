package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.repository.GraphStats
import com.dalbenia.mobile.domain.repository.KnowledgeGraph
import com.dalbenia.mobile.network.dto.KnowledgeGraphDto

internal suspend fun AssistantRepositoryImpl.fetchGraphNetworkResult(): KnowledgeGraph {
    val dto = api.getGraph()
    // Only stats become typed fields; the whole response is re-encoded into json, so consumers
    // still see every graph part.
    return KnowledgeGraph(
        stats = GraphStats(
            conceptsExplored = dto.stats.conceptsExplored,
            mastered = dto.stats.mastered,
            ejesCovered = dto.stats.ejesCovered,
            ejesTotal = dto.stats.ejesTotal,
            level = dto.stats.level,
            tier = dto.stats.tier,
        ),
        json = json.encodeToString(KnowledgeGraphDto.serializer(), dto),
    )
}
