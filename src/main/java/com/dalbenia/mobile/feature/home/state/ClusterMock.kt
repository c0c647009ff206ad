/*
 * Holds a cluster's completion counts and derives a progress fraction and a rounded percentage
 * from them.
 */
package com.dalbenia.mobile.feature.home.state

import kotlin.math.roundToInt

data class ClusterMock(
    val id: String,
    val title: String,
    val description: String,
    val completed: Int,
    val total: Int,
    val status: ClusterStatus,
    val skills: List<String>, // nomes das habilidades aglutinadas
) {
    /**
     * A total of zero or less gives 0 and avoids a division by zero. For example, 3 of 8 gives
     * 0.375, so percent is 38.
     */
    val progress: Float get() = if (total <= 0) 0f else completed.toFloat() / total
    val percent: Int get() = (progress * 100).roundToInt()
}
