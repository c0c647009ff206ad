/*
 * Passes a Unit signal on to the view model's stopDictation.
 */
package com.dalbenia.mobile.feature.home.assistant

internal class DictationStopper(private val viewModel: AssistantViewModel) {
    suspend operator fun invoke(d: Unit) { viewModel.stopDictation() }
}
