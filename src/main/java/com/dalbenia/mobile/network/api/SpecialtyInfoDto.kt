/*
 * Serializable specialty record whose id, name and slug are all required.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class SpecialtyInfoDto(
    val id: String,
    val name: String,
    val slug: String
)
