package com.dalbenia.mobile.domain.model

/**
 * A summit module.
 *
 * @property id summit module id.
 * @property n zone identifier of the module.
 * @property title module title.
 * @property description module description.
 * @property position position of the module inside the summit.
 * @property answered `true` when the module is already answered.
 * @property question the module's question, or null when it has none.
 * @property lessons the lessons of the module.
 */
data class SummitModule(
    val id: String,
    val n: String,
    val title: String,
    val description: String,
    val position: Int,
    val answered: Boolean,
    val question: QuizQuestion?,
    val lessons: List<SummitLesson> = emptyList(),
)
