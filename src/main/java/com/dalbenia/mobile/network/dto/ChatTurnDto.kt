/*
 * Serializable pair of role and content strings; both lack defaults, so kotlinx decoding fails
 * when either is missing.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatTurnDto(val role: String, val content: String)
