/*
 * Serializable professional section of a CV; every field has a default, so absent keys decode
 * without error.
 */
package com.dalbenia.mobile.network.dto.cv

import kotlinx.serialization.Serializable

@Serializable
data class CvProfessionalDto(
    val currentRole: String = "",
    val yearsOfExperience: Double = 0.0,
    val seniorityLevel: String = "",
    val sector: String = ""
)
