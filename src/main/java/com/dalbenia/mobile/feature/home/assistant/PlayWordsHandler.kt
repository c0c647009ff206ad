/*
 * Publishes the received word marks; if the list is non-empty and audio bytes are already held, it
 * caches those bytes with the marks under this message's id.
 */
package com.dalbenia.mobile.feature.home.assistant

import com.dalbenia.mobile.domain.repository.SpeechAudio
import com.dalbenia.mobile.domain.repository.WordMark
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.jvm.internal.Ref

internal class PlayWordsHandler(
    private val words: MutableStateFlow<List<WordMark>>,
    private val audio: Ref.ObjectRef<ByteArray?>,
    private val viewModel: AssistantViewModel,
    private val messageId: Long,
) {
    suspend operator fun invoke(list: List<WordMark>) {
        words.value = list
        if (list.isNotEmpty()) audio.element?.let { viewModel.cacheAudio(messageId, SpeechAudio(it, list)) }
    }
}
