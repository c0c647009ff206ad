/*
 * Gives the key for a speaker-group row by passing the index and that row's group to the supplied
 * key function.
 */
package com.dalbenia.mobile.feature.home.screens

import com.dalbenia.mobile.domain.model.EventSpeaker

private class EventosIndexedKey(
    private val key: (Int, List<EventSpeaker>) -> Any,
    private val items: List<List<EventSpeaker>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
