/*
 * Serializable module entry; defaults fill absent fields when decoding, and config optionally
 * nests the start and end dates.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ModuleDto(
    val key: String = "",
    val label: String = "",
    val icon: String = "",
    val displayOrder: Int = 0,
    val enabled: Boolean = true,
    val config: ModuleConfigDto? = null
)
