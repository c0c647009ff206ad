/*
 * Copies each dictation level value into the assistant state as level.
 */
package com.dalbenia.mobile.feature.home.assistant

import kotlinx.coroutines.flow.update

internal class DictationLevelUpdater(private val viewModel: AssistantViewModel) {
    suspend operator fun invoke(p: Float) = viewModel._state.update { it.copy(level = p) }
}
