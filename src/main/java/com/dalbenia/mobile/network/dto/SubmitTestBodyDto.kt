/*
 * Serializable request body that maps each string key to its list of answer strings.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SubmitTestBodyDto(
    val answers: Map<String, List<String>>,
)
