/*
 * Kotlinx-serializable body holding an email and a password, encoded with these property names as
 * its keys.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequestDto(
    val email: String,
    val password: String,
)
