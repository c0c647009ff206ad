/*
 * Turns a per-conversation content-type function into a lookup by index over items; an
 * out-of-range index throws.
 */
package com.dalbenia.mobile.feature.home.screens

import com.dalbenia.mobile.domain.repository.ChatConversation

private class ItemContentTypeLookup(
    private val contentType: (ChatConversation) -> Any?,
    private val items: List<ChatConversation>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
