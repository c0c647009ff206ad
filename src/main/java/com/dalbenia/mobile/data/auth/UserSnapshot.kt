package com.dalbenia.mobile.data.auth

import kotlinx.serialization.Serializable

/**
 * Serializable mirror of [User]. Timestamps are carried as strings and
 * re-parsed when converting back to [User].
 */
@Serializable
data class UserSnapshot(
    val id: String,
    val email: String,
    val username: String? = null,
    val fullName: String,
    val displayName: String? = null,
    val avatarUrl: String? = null,
    val role: String,
    val onboardingCompleted: Boolean,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)
