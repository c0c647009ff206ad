/*
 * Immutable lesson within a module, with lock and completion flags; accessLevel may be left out
 * when building one.
 */
package com.dalbenia.mobile.domain.model

data class SummitLesson(
    val id: String,
    val moduleId: String,
    val position: Int,
    val title: String,
    val durationSeconds: Int,
    val locked: Boolean,
    val completed: Boolean,
    val accessLevel: String = "",
)
