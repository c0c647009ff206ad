package com.dalbenia.mobile.domain.repository

/**
 * What the sign-up form collects.
 */
data class RegisterInput(
    val email: String,
    val password: String,
    val firstName: String,
    val lastName: String,
)
