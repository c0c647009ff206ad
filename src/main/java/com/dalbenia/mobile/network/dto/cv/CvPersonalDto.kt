/*
 * Serializable personal section of a CV; an absent name decodes to the default.
 */
package com.dalbenia.mobile.network.dto.cv

import kotlinx.serialization.Serializable

@Serializable
data class CvPersonalDto(
    val fullName: String = ""
)
