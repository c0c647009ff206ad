/*
 * Pairs a role string with message text and carries nothing else.
 */
package com.dalbenia.mobile.domain.repository

data class ChatTurn(val role: String, val content: String)
