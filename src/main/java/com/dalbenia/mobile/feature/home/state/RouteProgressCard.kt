/*
 * Holds a route summary with done-out-of-total progress.
 */
package com.dalbenia.mobile.feature.home.state

/** Progress through one route. */
data class RouteProgressCard(
    val eyebrow: String,
    val title: String,
    val description: String,
    val capsuleCount: Int,
    val done: Int,
    val total: Int,
) {
    /**
     * Total of zero or less gives 0f; otherwise unclamped, so done 5 of total 4 gives 1.25f.
     */
    val progress: Float get() = if (total <= 0) 0f else done.toFloat() / total
}
