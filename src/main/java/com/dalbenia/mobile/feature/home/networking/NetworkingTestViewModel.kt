/*
 * Drives a networking-test screen through one state flow that the UI reads and changes only by
 * sending intents to onIntent. Loading fetches the test, sorts questions, their options and tags
 * by their order fields, and seeds both answers and serverAnswers from the server. Option
 * selection edits the local answers map without any network call. Submitting sends that map and
 * stores the returned keys. The top-level isAnswered checks whether one question has enough
 * selections.
 */
package com.dalbenia.mobile.feature.home.networking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.domain.model.NetworkingQuestion
import com.dalbenia.mobile.domain.repository.NetworkingRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NetworkingTestViewModel(
    private val networking: NetworkingRepository,
    private val logger: KmpLogger,
) : ViewModel() {

    private val _state = MutableStateFlow(NetworkingTestUiState())
    val state: StateFlow<NetworkingTestUiState> = _state.asStateFlow()

    fun onIntent(intent: NetworkingTestIntent) = when (intent) {
        NetworkingTestIntent.Load -> loadTest()
        is NetworkingTestIntent.SelectOption -> _state.update { current ->
            val q = current.questions.find { it.id == intent.questionId }
            val existing = current.answers[intent.questionId].orEmpty()
            // A single-choice question, or an id not found in the loaded questions, keeps only the
            // tapped option, so picking b over an existing a gives a list of just b.
            val updated = if (q == null || !q.multiple) {
                listOf(intent.optionId)
            } else {
                // A multi-choice question toggles the tapped option; with maxSelections 2,
                // existing a and b, and c tapped, the list stays a and b because the limit is
                // reached.
                if (existing.contains(intent.optionId)) {
                    existing - intent.optionId
                } else if (q.maxSelections < 1 || existing.size < q.maxSelections) {
                    // A maximum below 1 means the selection count is not limited
                    existing + intent.optionId
                } else {
                    existing
                }
            }
            current.copy(answers = current.answers + (intent.questionId to updated))
        }
        NetworkingTestIntent.Submit -> submit()
    }

    private fun loadTest() {
        // Clearing failed here means a retry after an error shows loading rather than the old
        // error.
        _state.update { it.copy(loading = true, failed = false) }
        viewModelScope.launch {
            when (val outcome = networking.test()) {
                is AppResult.Success -> _state.update {
                    // serverAnswers starts equal to the loaded answers.
                    val test = outcome.data
                    it.copy(
                        loading = false,
                        failed = false,
                        questions = test.questions.sortedBy { q -> q.order }
                            .map { q -> q.copy(options = q.options.sortedBy { o -> o.order }) },
                        tags = test.tags.sortedBy { t -> t.order },
                        answers = test.answers,
                        serverAnswers = test.answers,
                    )
                }
                is AppResult.Failure -> {
                    logger.warn(
                        "No se pudo cargar el test de networking: ${outcome.error}",
                        tag = TAG,
                    )
                    _state.update { it.copy(loading = false, failed = true) }
                }
            }
        }
    }

    private fun submit() {
        val current = _state.value
        // Both guards block a submit while answers are incomplete or a request is already running,
        // so repeated taps send one request.
        if (!current.allAnswered || current.submitting) return

        _state.update { it.copy(submitting = true) }
        viewModelScope.launch {
            val answers = _state.value.answers
            when (val outcome = networking.submitTest(answers)) {
                is AppResult.Success -> _state.update {
                    it.copy(
                        serverAnswers = it.answers,
                        submitting = false,
                        submitted = true,
                        assignedKeys = outcome.data,
                    )
                }
                is AppResult.Failure -> {
                    logger.warn(
                        "No se pudo enviar el test de networking: ${outcome.error}",
                        tag = TAG,
                    )
                    // Only submitting is reset, so the user can submit again; submitted and
                    // serverAnswers keep their earlier values.
                    _state.update { it.copy(submitting = false) }
                }
            }
        }
    }

    private companion object {
        const val TAG = "NetworkingTestViewModel"
    }
}

/**
 * A missing entry counts as zero selections, and the minimum is raised to at least 1:
 * minSelections 0 still needs one option, and minSelections 3 with two chosen returns false.
 */
internal fun isAnswered(q: NetworkingQuestion, answers: Map<String, List<String>>): Boolean =
    (answers[q.id]?.size ?: 0) >= maxOf(1, q.minSelections)
