/*
 * Decodes a track; every field has a default, so any may be absent.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class TrackDto(
    val id: String = "",
    val name: String = "",
    val color: String = "",
    val displayOrder: Int = 0,
)
