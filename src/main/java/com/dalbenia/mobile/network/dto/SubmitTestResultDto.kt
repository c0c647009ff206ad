/*
 * Serializable test-submission result holding string tags, which decode as an empty list when
 * absent.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SubmitTestResultDto(
    val tags: List<String> = emptyList(),
)
