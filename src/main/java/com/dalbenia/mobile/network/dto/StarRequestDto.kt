/*
 * Serializable body with one required starred flag; decoding fails when that key is absent.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class StarRequestDto(
    val starred: Boolean,
)
