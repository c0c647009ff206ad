/*
 * Serializable token record whose three string fields are all required, with no nulls or defaults.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EventTokenDto(
    val token: String,
    val tenant: String,
    val slug: String,
)
