/*
 * Serializable greeting and suggestion list; absent fields decode to empty values.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BootstrapDto(
    val greeting: String = "",
    val suggestions: List<String> = emptyList()
)
