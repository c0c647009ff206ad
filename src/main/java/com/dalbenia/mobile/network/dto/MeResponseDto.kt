/*
 * Serializable wrapper for a body whose one field, user, decodes into a UserDto.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MeResponseDto(
    val user: UserDto,
)
