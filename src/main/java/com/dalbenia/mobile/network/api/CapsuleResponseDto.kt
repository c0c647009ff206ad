/*
 * Holds one capsule record decoded by kotlinx.serialization; nullable fields default to null, so
 * input may omit them.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/**
 * Fields without defaults are required, so decoding fails when any is missing.
 */
@Serializable
data class CapsuleResponseDto(
    val id: String,
    val instructorId: String,
    val title: String,
    val slug: String,
    val description: String,
    val capsuleType: String,
    val videoUrl: String? = null,
    val thumbnailUrl: String? = null,
    val durationSeconds: Int,
    val difficulty: String,
    val status: String,
    val ceHours: Double? = null,
    val ceCategory: String? = null,
    val publishedAt: String? = null
)
