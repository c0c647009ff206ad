package com.dalbenia.mobile.feature.home.networking

import com.dalbenia.mobile.domain.model.NetworkingQuestion
import com.dalbenia.mobile.domain.model.NetworkingTag

/**
 * UI state for the networking test screen (MVI). Holds the questions, the tag
 * catalog, the live and server answers, and the assigned tag keys. The derived
 * checks and the assigned tag mapping are computed from this state.
 */
data class NetworkingTestUiState(
    val loading: Boolean = true,
    val failed: Boolean = false,
    val questions: List<NetworkingQuestion> = emptyList(),
    /** Tag catalog; assigned tags are looked up here by key. */
    val tags: List<NetworkingTag> = emptyList(),

    /** Live answers — key = questionId, value = selected option ids. */
    val answers: Map<String, List<String>> = emptyMap(),
    val serverAnswers: Map<String, List<String>> = emptyMap(),

    val submitting: Boolean = false,
    val submitted: Boolean = false,

    /** Assigned tag keys. */
    val assignedKeys: List<String> = emptyList(),
) {
    /**
     * Checked against the live answers. The isNotEmpty guard matters: all() on an empty list is
     * true, so without it a state with no questions would count as fully answered.
     */
    val allAnswered: Boolean
        get() = questions.isNotEmpty() && questions.all { isAnswered(it, answers) }

    /**
     * Same rule, but checked against serverAnswers, so it can differ from allAnswered whenever the
     * two maps disagree.
     */
    val completeAnswered: Boolean
        get() = questions.isNotEmpty() && questions.all { isAnswered(it, serverAnswers) }

    /** Tags for [assignedKeys], in key order; unknown keys are skipped. */
    val assignedTags: List<NetworkingTag>
        get() = assignedKeys.mapNotNull { key -> tags.find { it.key == key } }
}
