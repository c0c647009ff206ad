/*
 * Holds one session record decoded from network data, with its serializer generated by
 * kotlinx.serialization.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to an empty string, false, zero or an
 * empty list, except visible, which decodes to true.
 */
@Serializable
data class SessionDto(
    val id: String = "",
    val trackId: String = "",
    val zoneId: String = "",
    val title: String = "",
    val description: String = "",
    val startsAt: String = "",
    val endsAt: String = "",
    val locationLabel: String = "",
    val type: String = "",
    val language: String = "",
    val isLive: Boolean = false,
    val displayOrder: Int = 0,
    val visible: Boolean = true,
    val speakerIds: List<String> = emptyList(),
    val orgName: String = "",
    val orgLogoUrl: String = "",
    val orgLogoUrlResolved: String = ""
)
