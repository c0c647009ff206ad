/*
 * Holds the decoded JSON body describing a single capsule, including its media links, access flags
 * and nested skill, assessment and resource lists.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/**
 * Only id, title and slug are required; every other key may be absent from the JSON and then takes
 * the default shown here.
 */
@Serializable
data class CapsuleDetailResponseDto(
    val id: String,
    val title: String,
    val slug: String,
    val description: String = "",
    val videoUrl: String? = null,
    val thumbnailUrl: String? = null,
    val difficulty: String = "",
    val durationSeconds: Int = 0,
    val status: String = "",
    val accessLevel: String? = null,
    val locked: Boolean = false,
    val skills: List<CapsuleSkillContributionDto> = emptyList(),
    val assessments: List<CapsuleAssessmentDto> = emptyList(),
    val resources: List<CapsuleResourceDto> = emptyList(),
)
