/*
 * Serializable person-group record; every field has a default, so kotlinx decodes JSON lacking any
 * key.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PersonGroupDto(
    val key: String = "",
    val label: String = "",
    val subtitle: String = "",
    val asTab: Boolean = false,
    val displayOrder: Int = 0
)
