/*
 * Immutable full view of one summit block, holding its modules as a list.
 */
package com.dalbenia.mobile.domain.model

data class SummitBlockDetail(
    val id: String,
    val title: String,
    val description: String,
    val generalDescription: String,
    val date: String,
    val modules: List<SummitModule>,
)
