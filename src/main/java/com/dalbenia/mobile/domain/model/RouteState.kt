/*
 * Immutable overall route progress, with an optional pointer to the current cluster.
 */
package com.dalbenia.mobile.domain.model

data class RouteState(
    val routeName: String?,
    val started: Boolean,
    val overallPercent: Int,
    val completedModules: Int,
    val totalModules: Int,
    val current: RouteCurrentCluster?
) {
    companion object {
        /**
         * All-zero default with no route name, not started, and no current cluster.
         */
        val EMPTY = RouteState(null, false, 0, 0, 0, null)
    }
}
