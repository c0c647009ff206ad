/*
 * Enumerates quiz question kinds: single, scale, open, plus an Unknown entry.
 */
package com.dalbenia.mobile.domain.model

enum class QuizQuestionType {
    Single,
    Scale,
    Open,
    Unknown,
}
