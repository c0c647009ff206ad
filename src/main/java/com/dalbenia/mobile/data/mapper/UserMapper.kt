/*
 * Maps the network UserDto into the domain User by copying each field under the same name, with no
 * defaults or conversions.
 */
package com.dalbenia.mobile.data.mapper

import com.dalbenia.mobile.domain.model.User
import com.dalbenia.mobile.network.dto.UserDto

fun UserDto.toDomain(): User =
    User(
        id = id,
        email = email,
        username = username,
        fullName = fullName,
        displayName = displayName,
        avatarUrl = avatarUrl,
        role = role,
        onboardingCompleted = onboardingCompleted,
    )
