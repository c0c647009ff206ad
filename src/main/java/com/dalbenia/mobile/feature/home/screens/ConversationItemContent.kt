/*
 * Draws the conversation at a given lazy-list index with ConversationRow, passing the current
 * search query, and sends that conversation to onOpen when tapped.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalbenia.mobile.domain.repository.ChatConversation

internal class ConversationItemContent(
    private val items: List<ChatConversation>,
    private val query: String,
    private val onOpen: (ChatConversation) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items; an out-of-range index throws.
        val c = items[index]
        ConversationRow(
            conversation = c,
            query = query,
            onClick = { onOpen(c) },
        )
    }
}
