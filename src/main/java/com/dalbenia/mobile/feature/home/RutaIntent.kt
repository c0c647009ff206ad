/*
 * Declares the closed set of intents for this feature, so a `when` over them can be exhaustive;
 * most come as open/close pairs, and those with data carry only a slug, question id or domain
 * object.
 */
package com.dalbenia.mobile.feature.home

import com.dalbenia.mobile.domain.model.QuizAnswer
import com.dalbenia.mobile.domain.model.SummitLesson
import com.dalbenia.mobile.domain.model.SummitModule

sealed interface RutaIntent {
    data object Load : RutaIntent
    data object Refresh : RutaIntent

    data class OpenBlock(val slug: String) : RutaIntent
    data object CloseBlock : RutaIntent

    data class OpenLesson(val lesson: SummitLesson) : RutaIntent
    data object CloseLesson : RutaIntent

    /**
     * Pairs the answer with its question id, so several questions can be answered independently.
     */
    data class SubmitAnswer(val questionId: String, val answer: QuizAnswer) : RutaIntent

    data class OpenRoute(val slug: String) : RutaIntent
    data object CloseRoute : RutaIntent

    data class OpenQuiz(val module: SummitModule) : RutaIntent
    data object CloseQuiz : RutaIntent

    data object OpenVideosSheet : RutaIntent
    data object CloseVideosSheet : RutaIntent
}
