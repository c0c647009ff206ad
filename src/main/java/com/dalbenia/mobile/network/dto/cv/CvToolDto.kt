/*
 * Holds one serializable tool entry; any missing field decodes as an empty string.
 */
package com.dalbenia.mobile.network.dto.cv

import kotlinx.serialization.Serializable

@Serializable
data class CvToolDto(
    val name: String = "",
    val slug: String = "",
    val level: String = "",
)
