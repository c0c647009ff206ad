/*
 * Serializable role record; decoding falls back to the declared score and description defaults
 * when either field is absent.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class PreviewedRoleDto(
    val name: String,
    val slug: String,
    val score: Double = 0.0,
    val description: String = ""
)
