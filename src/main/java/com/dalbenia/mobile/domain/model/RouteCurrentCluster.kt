/*
 * Immutable progress snapshot for one block: module counts, a percent and an optional next module.
 */
package com.dalbenia.mobile.domain.model

data class RouteCurrentCluster(
    val blockId: String,
    val blockTitle: String,
    val blockPosition: Int,
    val blockCompletedModules: Int,
    val blockTotalModules: Int,
    val blockPercent: Int,
    val nextModule: RouteNextModule?
)
