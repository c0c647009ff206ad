package com.dalbenia.mobile.domain.model

import kotlin.time.Instant

/**
 * A user account.
 */
data class User(
    val id: String,
    val email: String,
    val username: String?,
    val fullName: String,
    val displayName: String?,
    val avatarUrl: String?,
    val role: String,
    val onboardingCompleted: Boolean,
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null,
)
