/*
 * Adapts a key function that takes an index and a message into one that takes only an index.
 */
package com.dalbenia.mobile.feature.home.assistant

import com.dalbenia.mobile.feature.home.assistant.state.ChatMessage

/** key = { index -> key(index, messageItems[index]) } */
class IndexedItemKey(
    private val key: (Int, ChatMessage) -> Any,
    private val items: List<ChatMessage>,
) : (Int) -> Any {
    /**
     * The index must lie within items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
