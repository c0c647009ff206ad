/*
 * Maps a row index of speaker groups to a content type: it reads that row, so a bad index throws,
 * then returns null.
 */
package com.dalbenia.mobile.feature.home.screens

import com.dalbenia.mobile.domain.model.EventSpeaker

private class EventosIndexedContentType(
    private val items: List<List<EventSpeaker>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
