package com.dalbenia.mobile.domain.model

/** Respuesta a una pregunta del quiz, por tipo. */
sealed interface QuizAnswer {
    /**
     * isCorrect is nullable, so a Single answer may carry no verdict.
     */
    data class Single(val index: Int, val isCorrect: Boolean?) : QuizAnswer
    data class Scale(val value: Int) : QuizAnswer
    data class Open(val text: String) : QuizAnswer
}
