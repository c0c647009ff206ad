/*
 * Immutable quiz question whose right answer, if any, is correctIndex.
 */
package com.dalbenia.mobile.domain.model

data class QuizQuestion(
    val id: String,
    val text: String,
    val type: QuizQuestionType,
    val options: List<String>,
    val correctIndex: Int?,
    val okMsg: String?,
    val badMsg: String?,
    val skill: String?,
    val scaleLabels: List<String>,
) {
    /**
     * Recomputed per read; index 0 still counts as present.
     */
    val hasCorrect: Boolean get() = correctIndex != null
}
