/*
 * Holds one speaker record for kotlinx.serialization; every property has a default, so fields
 * missing from the input decode as empty values, kind "speaker", order zero and visible true.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Because every field is defaulted, even an empty object decodes without error.
 */
@Serializable
data class SpeakerDto(
    val id: String = "",
    val name: String = "",
    val photoUrl: String = "",
    val role: String = "",
    val organization: String = "",
    val organizationLogoUrl: String = "",
    val organizationLogoUrlResolved: String = "",
    val country: String = "",
    val scope: String = "",
    val bio: String = "",
    val topics: List<String> = emptyList(),
    val socialLinks: List<SocialDto> = emptyList(),
    val videoUrls: List<VideoDto> = emptyList(),
    val kind: String = "speaker",
    val displayOrder: Int = 0,
    val visible: Boolean = true,
)
