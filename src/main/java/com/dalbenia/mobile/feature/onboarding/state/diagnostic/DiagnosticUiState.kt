package com.dalbenia.mobile.feature.onboarding.state.diagnostic

/**
 * State for the persona diagnostic.
 *
 * Selections are stored as `Map<questionId, Set<optionValue>>` so multi-select
 * questions accumulate cleanly without special-casing.
 */
data class DiagnosticUiState(
    val currentStep: Int = 0,
    val selections: Map<String, Set<String>> = emptyMap(),
) {
    val questions: List<DiagnosticQuestion>
        get() = SUMMIT_DIAGNOSTIC

    /**
     * Throws IndexOutOfBoundsException unless currentStep stays within 0..lastIndex.
     */
    val currentQuestion: DiagnosticQuestion
        get() = questions[currentStep]

    val total: Int get() = questions.size

    val isLast: Boolean get() = currentStep == questions.lastIndex

    fun selectedFor(questionId: String): Set<String> = selections[questionId].orEmpty()

    /**
     * A missing key and an empty set both block continuing.
     */
    val canContinue: Boolean
        get() = selectedFor(currentQuestion.id).isNotEmpty()
}
