/*
 * Serializable payload pairing a turnId string with an integer value; both fields are required.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackRequestDto(
    val turnId: String,
    val value: Int,
)
