/*
 * Draws one list row from a group of speakers. The first speaker and the second are handed to
 * PersonRow, with null for the second when the group has only one.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalbenia.mobile.domain.model.EventSpeaker
import com.dalbenia.mobile.feature.home.components.eventos.people.PersonRow

private class EventosSpeakerItem(
    private val items: List<List<EventSpeaker>>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Each group needs at least one speaker, since pair[0] throws on an empty list.
        val pair = items[index]
        PersonRow(
            pair[0],
            pair.getOrNull(1),
        )
    }
}
