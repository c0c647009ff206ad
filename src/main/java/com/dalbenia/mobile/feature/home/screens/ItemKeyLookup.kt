/*
 * Maps each list index to the key of the conversation at that index in items.
 */
package com.dalbenia.mobile.feature.home.screens

import com.dalbenia.mobile.domain.repository.ChatConversation

private class ItemKeyLookup(
    private val key: (ChatConversation) -> Any,
    private val items: List<ChatConversation>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
