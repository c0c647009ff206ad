package com.dalbenia.mobile.domain.repository

/**
 * One conversation summary; starred defaults to false and matchTurnId to null when not given.
 */
data class ChatConversation(
    val id: String,
    val title: String,
    val lastMessage: String,
    val messageCount: Int,
    val lastAt: Long,
    /**
     * Vrai si l'utilisateur a épinglé la conversation.
     */
    val starred: Boolean = false,
    /**
     * Identifiant du tour de matching associé à la conversation, `null` sinon.
     */
    val matchTurnId: String? = null,
)
