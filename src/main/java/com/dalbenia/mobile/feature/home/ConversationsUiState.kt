package com.dalbenia.mobile.feature.home

import com.dalbenia.mobile.domain.repository.ChatConversation
import com.dalbenia.mobile.domain.repository.ChatHistoryMessage

/**
 * Estado do drawer "Conversas" da Home: lista de conversas salvas, detalhe da conversa
 * aberta, busca e identidade do usuário (cabeçalho do drawer).
 */
data class ConversationsUiState(
    val loading: Boolean = true,
    val failed: Boolean = false,
    val conversations: List<ChatConversation> = emptyList(),
    val selectedId: String? = null,
    val detailLoading: Boolean = false,
    val detail: List<ChatHistoryMessage> = emptyList(),
    /** Texto digitado na busca; blank = lista normal. */
    val searchQuery: String = "",
    /** Buscando no servidor. */
    val searching: Boolean = false,
    /** Resultados da busca quando [inSearch]. */
    val searchResults: List<ChatConversation> = emptyList(),
    // ── Identidade do cabeçalho ──
    val name: String = "",
    val role: String = "",
    val initials: String = "",
    val avatarUrl: String? = null,
    val isVip: Boolean = false,
) {
    /** Há uma busca ativa. */
    val inSearch: Boolean get() = searchQuery.isNotBlank()
}
