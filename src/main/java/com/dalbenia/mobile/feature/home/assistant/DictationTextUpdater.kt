/*
 * Sets the dictation text by joining the view model's dictateBase with each incoming text.
 */
package com.dalbenia.mobile.feature.home.assistant

import kotlinx.coroutines.flow.update

internal class DictationTextUpdater(private val viewModel: AssistantViewModel) {
    suspend operator fun invoke(t: String) = viewModel._state.update { it.copy(dictation = viewModel.joinDictation(viewModel.dictateBase, t)) }
}
