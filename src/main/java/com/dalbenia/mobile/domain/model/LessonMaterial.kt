/*
 * Lesson material value with a MaterialType category and a nullable url.
 */
package com.dalbenia.mobile.domain.model

data class LessonMaterial(
    val id: String,
    val title: String,
    val subtitle: String,
    val type: MaterialType,
    val url: String?
)
