/*
 * Pairs a nullable verification id with an already-active flag.
 */
package com.dalbenia.mobile.domain.repository

data class RegisterResult(
    val verificationId: String?,
    val alreadyActive: Boolean,
)
