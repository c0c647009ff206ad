package com.dalbenia.mobile.domain.model

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.Instant
import kotlin.time.toDuration

/**
 * Capsule model. `createdAt` / `updatedAt` / `publishedAt` are optional and default to null.
 */
data class Capsule(
    val id: String,
    val instructorId: String,
    val title: String,
    val slug: String,
    val description: String,
    val capsuleType: CapsuleType,
    val videoUrl: String?,
    val thumbnailUrl: String?,
    val duration: Duration,
    val difficulty: Difficulty,
    val status: PublishStatus,
    val ceHours: Double?,
    val ceCategory: String?,
    val publishedAt: Instant? = null,
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null,
) {
    /**
     * Sits on the companion so callers can build a `duration` without a Capsule instance. For
     * example, 90 gives 1m 30s. Negative input is not rejected and yields a negative Duration.
     */
    companion object {
        /** Converts a count of seconds to a `Duration`. */
        fun fromSeconds(seconds: Int): Duration = seconds.toDuration(DurationUnit.SECONDS)
    }
}
