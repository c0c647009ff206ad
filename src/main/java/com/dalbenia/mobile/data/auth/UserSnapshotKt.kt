/*
 * Converts a User to and from its serializable snapshot, turning the two timestamps into strings
 * and back while copying every other field as it is.
 */
@file:JvmName("UserSnapshotKt")

package com.dalbenia.mobile.data.auth

import com.dalbenia.mobile.domain.model.User
import kotlin.time.Instant

/**
 * Instant.toString writes ISO-8601 text, the format that Instant.parse reads back in toUser.
 */
fun User.toSnapshot(): UserSnapshot = UserSnapshot(
    id = id,
    email = email,
    username = username,
    fullName = fullName,
    displayName = displayName,
    avatarUrl = avatarUrl,
    role = role,
    onboardingCompleted = onboardingCompleted,
    createdAt = createdAt?.toString(),
    updatedAt = updatedAt?.toString(),
)

/**
 * A timestamp string that fails to parse becomes null instead of throwing.
 */
fun UserSnapshot.toUser(): User = User(
    id = id,
    email = email,
    username = username,
    fullName = fullName,
    displayName = displayName,
    avatarUrl = avatarUrl,
    role = role,
    onboardingCompleted = onboardingCompleted,
    createdAt = createdAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
    updatedAt = updatedAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
)
