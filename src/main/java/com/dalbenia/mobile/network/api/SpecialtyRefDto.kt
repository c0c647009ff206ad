package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

/**
 * A tool or role named in a specialty's context.
 */
@Serializable
data class SpecialtyRefDto(
    val id: String,
    val name: String,
    val slug: String,
)
