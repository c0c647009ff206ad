/*
 * Serializable request body carrying a single username string.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChangeUsernameRequestDto(
    val username: String
)
