/*
 * Serializable tool entry whose slug must be present and whose proficiency may be omitted.
 */
package com.dalbenia.mobile.network.api

import kotlinx.serialization.Serializable

@Serializable
data class CvFlowToolDto(
    val slug: String,
    val proficiency: String = "",
)
