/*
 * Maps a list index to the role of the message at that index, for use as a content type.
 */
package com.dalbenia.mobile.feature.home.assistant

import com.dalbenia.mobile.feature.home.assistant.state.ChatMessage

/** contentType = { index -> messageItems[index].role } */
class ItemRoleLookup(
    private val items: List<ChatMessage>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = items[index].role
}
