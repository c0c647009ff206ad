/*
 * Carries one summit block's details and its modules, decoded by kotlinx.serialization.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Only id and title are required; missing fields decode as empty strings or an empty list.
 */
@Serializable
data class SummitBlockDetailDto(
    val id: String,
    val title: String,
    val description: String = "",
    val generalDescription: String = "",
    val date: String = "",
    val modules: List<SummitModuleDto> = emptyList(),
)
