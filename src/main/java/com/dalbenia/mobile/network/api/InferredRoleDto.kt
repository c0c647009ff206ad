/*
 * Serializable role with name and slug; missing fields decode as empty strings.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class InferredRoleDto(
    val name: String = "",
    val slug: String = "",
)
