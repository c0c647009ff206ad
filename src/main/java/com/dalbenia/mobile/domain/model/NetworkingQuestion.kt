/*
 * Immutable value holding a prompt and its option list; the multiple flag and both selection
 * limits default to false and zero when omitted.
 */
package com.dalbenia.mobile.domain.model

data class NetworkingQuestion(
    val id: String,
    val prompt: String,
    val order: Int,
    val multiple: Boolean = false,
    val minSelections: Int = 0,
    val maxSelections: Int = 0,
    val options: List<NetworkingOption>,
)
