/*
 * Lesson video value holding its duration in whole seconds and a completed flag.
 */
package com.dalbenia.mobile.domain.model

data class LessonVideo(
    val id: String,
    val title: String,
    val durationSeconds: Int,
    val completed: Boolean
)
