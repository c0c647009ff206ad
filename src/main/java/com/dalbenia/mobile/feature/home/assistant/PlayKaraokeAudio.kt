/*
 * Returns a callback that plays each audio chunk with karaoke word highlighting.
 */
package com.dalbenia.mobile.feature.home.assistant

import com.dalbenia.mobile.domain.repository.WordMark
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Each call overwrites the ref with the latest chunk, and launch does not wait, so playbacks may
 * overlap.
 */
private suspend fun AssistantViewModel.PlayKaraokeAudio(
    audio: Ref.ObjectRef<ByteArray>,
    scope: CoroutineScope,
    messageId: Long,
    words: MutableStateFlow<List<WordMark>>,
    spans: List<WordSpan>,
): suspend (ByteArray) -> Unit = { bs: ByteArray -> audio.element = bs; scope.launch { playWithKaraoke(messageId, bs, words, spans) } }
