/*
 * Immutable summary of one summit block with its progress and module counts.
 */
package com.dalbenia.mobile.domain.model

data class SummitBlock(
    val id: String,
    val title: String,
    val description: String,
    val date: String,
    val position: Int,
    val progress: Int,
    val completedModules: Int,
    val totalModules: Int,
) {
    /**
     * True at 100 or above, so a progress of 99 is not done.
     */
    val isDone: Boolean get() = progress >= 100
}
