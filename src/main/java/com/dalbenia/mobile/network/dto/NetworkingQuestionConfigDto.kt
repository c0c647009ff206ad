/*
 * Serializable selection settings; absent keys decode as "single" with min and max zero.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NetworkingQuestionConfigDto(
    val selectType: String = "single",
    val min: Int = 0,
    val max: Int = 0,
)
