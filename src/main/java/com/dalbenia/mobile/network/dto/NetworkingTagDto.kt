/*
 * Serializable tag record; each field has a default, so missing keys still decode.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NetworkingTagDto(
    val id: String = "",
    val key: String = "",
    val label: String = "",
    val color: String = "",
    val order: Int = 0,
)
