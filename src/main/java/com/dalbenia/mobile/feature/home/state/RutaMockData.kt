/*
 * Aggregates cluster module counts into route totals, recomputed on each read.
 */
package com.dalbenia.mobile.feature.home.state

data class RutaMockData(
    val routeLabel: String,
    val clusters: List<ClusterMock>,
) {
    val totalModules: Int get() = clusters.sumOf { it.total }
    val doneModules: Int get() = clusters.sumOf { it.completed }
    /**
     * An empty route gives 0, avoiding division by zero.
     */
    val overallProgress: Float
        get() = if (totalModules <= 0) 0f else doneModules.toFloat() / totalModules
}
