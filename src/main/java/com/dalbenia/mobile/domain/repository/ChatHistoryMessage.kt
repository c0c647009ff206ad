/*
 * Holds one stored chat message with its role, text, time, optional turn id and feedback.
 */
package com.dalbenia.mobile.domain.repository

data class ChatHistoryMessage(
    val role: String,
    val content: String,
    val createdAt: Long = 0,
    val turnId: String? = null,
    val feedback: Int = 0
)
